/*
 * Registered entity: deptId joins dept on id, and deptTitle is filled from dept.title.
 */
package com.quaririo.example.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.quaririo.annotation.Constraint;
import com.quaririo.annotation.ExtendQuery;

import lombok.Data;

@Data
public class UserInfo {

    private Long id;

    private String name;

    /**
     * No joinType is given; the example SQL shows this becoming a LEFT JOIN.
     */
    @Constraint(referenceClass = Dept.class, referenceField = "id")
    private Long deptId;

    // MyBatis-Plus 3.5.5 不读取 ExtendQuery 上的 @TableField(exist = false)
    @ExtendQuery(referenceClass = Dept.class, targetField = "title")
    @TableField(exist = false)
    private String deptTitle;
}
