package com.elrotix.util.fields;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指明属性的描述
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR,ElementType.FIELD,ElementType.LOCAL_VARIABLE,
	ElementType.METHOD,ElementType.PACKAGE,ElementType.PARAMETER,ElementType.TYPE})
public @interface FieldAnnotation {

	/**
	 * 当前字段的描述
	 */
	public String description() default "";
	
	/**
	 * 在某些情况下，外界通过字符串的方式引用类的属性而不是通过代码引用属性，
	 * 这样就缺乏一个属性从有意义的字符串转化成属性名的过程，此nameTo属性就是标志了此属性最终的属性名
	 */
	public String nameTo() default "";
	
	/**
	 * length代表了属性值在json里的长度
	 */
	public int length() default 0;
	
	/**
	 * id可能在字段复制的时候指明按照哪个属性进行复制。
	 * 相同id的字段是可以互相复制的
	 */
	public int id() default 0;
	
	/**
	 * 描述此字段是否是主键
	 */
	public boolean primaryKey() default false;

	/**
	 * 获得linked字段的值，指明当前类以linked字段指代
	 * 属性有时会关联着几个字段，如linked描述的那样，是可以为set linked字段的值，但也可以set自己，
	 * 这意味着相互关联的字段的值是一致的（如有多个前台UI对应一个后台字段）
	 */
	public Class<?>[] linked() default {}; 

	/**
	 * 可以确定此字段的所有可能可选值
	 */
	public String[] values() default {};
	
	/**
	 * 给values的某个取值一个描述，让人方便记忆
	 */
	public String[] valuesDescription() default {};

	/**
	 * 对属性可能出现的取值根据掩码赋值进行接收
	 * 如string型，它只能以字母进行开头，这样可以用类似正则的方式描述此类型的取值情况
	 * 大致可以从两个方向上考虑设置此值：
	 * 1.属性值的取值范围，如数字，字母等；
	 * 2.属性值的作用，如用户名，邮箱等
	 */
	public String[] mask() default {};

	/**
	 * 说明一个mask指向的字段是用以对另一字段的值进行标注说明
	 * 也即一个属性的取值主要由具体的取值决定，另一个字段以类似于键值说明此值对应的代表什么。
	 * 
	 * 这里给定了另一字段的字段名（类名+字段名），多个字段的话用&amp;进行分割
	 * 
	 * 注意：此被注解的字段必须也是String[]类型。
	 */
	public String optionFields() default "";
	/**
	 * 表示type基于另外一个值
	 */
	public String type()  default "";
	
	
	/**
	 * 表示此字段不序列化
	 */
	public boolean ignore() default false;
	
	
	/**
	 * 检查此字段的生成结果
	 */
	public boolean check() default false;
	
	/**
	 * 推荐用户界面
	 */
	public String ui() default "";
}
