/*
 * Runtime marker naming the package that GlobalConfig scans for entities.
 */
package com.quaririo.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EntityScan {

    String value();
}
