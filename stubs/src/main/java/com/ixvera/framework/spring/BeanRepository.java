/* Stand-in for the platform's BeanRepository: static access to the Spring context it is declared in. */
package com.ixvera.framework.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class BeanRepository implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/** 该名称的 bean，没有时为 null */
	public static Object getBean(String name) {
		return containsBean(name) ? context.getBean(name) : null;
	}

	public static boolean containsBean(String name) {
		return context != null && context.containsBean(name);
	}
}
