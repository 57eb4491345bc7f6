/*
 * GlobalConfig rewrites this field annotation's values to snake_case at startup, and the
 * interceptor then selects the referenced table's targetField under the alias field.
 */
package com.quaririo.annotation;

import com.baomidou.mybatisplus.annotation.TableField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可扩展的字段映射查询，对应查询出的结果结构中，使用 field 引用的字段将通过 referenceClass 将 targetField 映射到 field 中
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@TableField(exist = false)
public @interface ExtendQuery {

    /**
     * 扩展字段映射的结果字段名
     */
    String field() default "";

    // The lower-cased simple name of this class becomes the joined table's name in the SQL.
    Class<?> referenceClass();

    String targetField();
}
