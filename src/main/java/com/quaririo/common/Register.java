/*
 * Holds one entity's table name together with its Constraint and ExtendQuery annotations.
 * GlobalConfig builds these, and the interceptor looks them up by table name.
 */
package com.quaririo.common;

import cn.hutool.core.util.StrUtil;

import com.quaririo.annotation.Constraint;
import com.quaririo.annotation.ExtendQuery;

import java.util.List;

import lombok.Data;

@Data
public class Register {

    /**
     * 注册的表属性
     */
    private String tableName;

    /**
     * 注册的关联的属性
     */
    private List<Constraint> constraints;

    /**
     * 注册的相对于当前表中的映射字段的属性
     */
    private List<ExtendQuery> joinFields;

    public Register(Class<?> clazz, List<Constraint> constraints, List<ExtendQuery> joinFields) {
        // Snake-cases the simple class name, so UserInfo becomes user_info; this must equal the
        // table name parsed from the SQL.
        this.tableName = StrUtil.toUnderlineCase(clazz.getSimpleName());
        this.constraints = constraints;
        this.joinFields = joinFields;
    }
}
