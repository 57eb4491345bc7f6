/*
 * Has only @Constraint, so the interceptor test expects it to stay unregistered.
 */
package com.quaririo.entity;

import com.quaririo.annotation.Constraint;
import com.quaririo.example.entity.Dept;

public class Supplier {

    @Constraint(referenceClass = Dept.class, referenceField = "id")
    private Long deptId;
}
