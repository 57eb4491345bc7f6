/*
 * Test entity for the join interceptor: each @Constraint field uses a different joinType, and the
 * @ExtendQuery field pulls dept.title, so the interceptor test expects RIGHT, INNER and plain JOIN
 * from it.
 */
package com.quaririo.entity;

import com.quaririo.annotation.Constraint;
import com.quaririo.annotation.ExtendQuery;
import com.quaririo.example.entity.Dept;

public class OrderItem {

    @Constraint(referenceClass = Dept.class, referenceField = "id", joinType = 2)
    private Long deptId;

    @Constraint(referenceClass = Supplier.class, referenceField = "id", joinType = 3)
    private Long supplierId;

    @Constraint(referenceClass = Warehouse.class, referenceField = "id", joinType = 0)
    private Long warehouseId;

    @ExtendQuery(referenceClass = Dept.class, targetField = "title")
    private String deptTitle;
}
