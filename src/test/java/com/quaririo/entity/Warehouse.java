/*
 * Has only @ExtendQuery, so the interceptor test expects it to be left out too.
 */
package com.quaririo.entity;

import com.quaririo.annotation.ExtendQuery;
import com.quaririo.example.entity.Dept;

public class Warehouse {

    @ExtendQuery(referenceClass = Dept.class, targetField = "title")
    private String deptTitle;
}
