package com.quaririo.annotation;

import com.baomidou.mybatisplus.annotation.TableField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 以当前定义的实体类为主表, 依据 field 字段 和 referenceClass 通过 referenceField 对齐 构造额外的查询sql并以 As 的形式映射
 * 当前实体类主表 join referenceClass (多个出现multi join)
 * 暂时不支持以from关联其他表的查询生成联表，只能以定义的实体类为主来生成以它为主表的联合查询
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@TableField(exist = false)
public @interface Constraint {

    /**
     * 表中关联引用的字段
     */
    String field() default "";

    /**
     * 需要联表的实体类class属性
     */
    Class<?> referenceClass();

    /**
     * 需要联表的实体类中字段的名称
     * @return String
     */
    String referenceField();

    /**
     * 联表类型: 1 left join, 2 right join, 3 inner join
     */
    int joinType() default 1;
}
