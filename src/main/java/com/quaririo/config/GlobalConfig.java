/*
 * Scans an entity package, reads the ExtendQuery and Constraint annotations on each class's
 * fields, and rewrites their names to snake_case. It keeps one Register per qualifying class in a
 * static list that the interceptor reads on every query. When no package is set, init finds it
 * through the @EntityScan on the @SpringBootApplication class in the current call stack, while
 * initAuto needs setEntityPackage called first.
 */
package com.quaririo.config;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;

import com.quaririo.annotation.Constraint;
import com.quaririo.annotation.EntityScan;
import com.quaririo.annotation.ExtendQuery;
import com.quaririo.common.Register;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.SpringBootApplication;

@Slf4j
public final class GlobalConfig {

	/**
	 * The interceptor reads this before each query and, when it is true, logs the incoming SQL.
	 */
	public static boolean logBeforeSql = false;

	/**
	 * When true, the interceptor logs the rewritten statement.
	 */
	public static boolean logAfterSql = true;

	static String entityPackage;

	/**
	 * Never cleared, so every init or initAuto call appends again; the interceptor takes the first
	 * Register whose table name matches.
	 */
	private static final List<Register> registerList = new ArrayList<>();

	// 从调用栈中找到 @SpringBootApplication 启动类，读取其 @EntityScan 指定的实体包
	private static void setDefaultEntityPackage(){
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		// Every frame is checked, and a later match overwrites an earlier one. If no frame's class
		// carries both annotations, the package stays unset.
		for (StackTraceElement element : stackTraceElements) {
			try {
				// Class.forName also initialises each frame's class; frames whose class cannot be
				// loaded are skipped.
				Class<?> clazz = Class.forName(element.getClassName());
				if (clazz.isAnnotationPresent(SpringBootApplication.class)) {
					EntityScan entityScan = clazz.getAnnotation(EntityScan.class);
					if(entityScan!=null){
						GlobalConfig.entityPackage = entityScan.value();
					}
				}
			} catch (ClassNotFoundException ignored) {
			}
		}
	}

	public static void init(){
		if(StrUtil.isBlank(entityPackage)){
			setDefaultEntityPackage();
		}
		Set<Class<?>> classes = ClassUtil.scanPackage(entityPackage);

		log.info("entityPackage: {}", entityPackage);
		String str = StrUtil.join(",", classes.stream().map(Class::getSimpleName).collect(Collectors.toList()));
		log.info("entityList: {}", str);

		for (Class<?> clazz : classes) {
			List<Constraint> constraints = new ArrayList<>();
			List<ExtendQuery> joinFields = new ArrayList<>();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				ExtendQuery joinField = field.getAnnotation(ExtendQuery.class);
				if(joinField != null){
					// Rewrites the annotation's values in place, so field always becomes the
					// snake-cased Java field name (roleName becomes role_name), whatever was
					// declared.
					AnnotationUtil.setValue(joinField,"field",StrUtil.toUnderlineCase(field.getName()));
					AnnotationUtil.setValue(joinField,"targetField",StrUtil.toUnderlineCase(joinField.targetField()));
					joinFields.add(joinField);
				}
				Constraint constraint = field.getAnnotation(Constraint.class);
				if(constraint != null){
					AnnotationUtil.setValue(constraint,"field",StrUtil.toUnderlineCase(field.getName()));
					AnnotationUtil.setValue(constraint,"referenceField",StrUtil.toUnderlineCase(constraint.referenceField()));
					constraints.add(constraint);
				}
			}
			// A class is registered only with at least one ExtendQuery and at least one
			// Constraint; a class with joins but no extra columns gets no rewriting.
			if(joinFields.size() == 0 || constraints.size()==0){
				continue;
			}
			registerList.add(new Register(clazz, constraints, joinFields));
		}
	}

	/**
	 * Does the same scan as init without the stack lookup, so entityPackage must already be set.
	 */
	public static void initAuto(){

		Set<Class<?>> classes = ClassUtil.scanPackage(entityPackage);

		log.info("entityPackage: {}", entityPackage);
		String str = StrUtil.join(",", classes.stream().map(Class::getSimpleName).collect(Collectors.toList()));
		log.info("entityList: {}", str);

		for (Class<?> clazz : classes) {
			List<Constraint> constraints = new ArrayList<>();
			List<ExtendQuery> joinFields = new ArrayList<>();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				ExtendQuery joinField = field.getAnnotation(ExtendQuery.class);
				if(joinField != null){
					AnnotationUtil.setValue(joinField,"field",StrUtil.toUnderlineCase(field.getName()));
					AnnotationUtil.setValue(joinField,"targetField",StrUtil.toUnderlineCase(joinField.targetField()));
					joinFields.add(joinField);
				}
				Constraint constraint = field.getAnnotation(Constraint.class);
				if(constraint != null){
					AnnotationUtil.setValue(constraint,"field",StrUtil.toUnderlineCase(field.getName()));
					AnnotationUtil.setValue(constraint,"referenceField",StrUtil.toUnderlineCase(constraint.referenceField()));
					constraints.add(constraint);
				}
			}
			if(joinFields.size() == 0 || constraints.size()==0){
				continue;
			}
			registerList.add(new Register(clazz, constraints, joinFields));
		}
	}

	public static void setEntityPackage(String entityPackage) {
		GlobalConfig.entityPackage = entityPackage;
	}

	public static List<Register> getRegisterList() {
		return registerList;
	}

	private GlobalConfig(){
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
