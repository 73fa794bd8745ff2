/*
 * Holds a single factory instance and one Decorator inside it, so every caller of getDecorator
 * gets the same object.
 */
package de.jallezo.xml.decorator;

/**
 * Hands out the decorator.
 */
public class DecoratorFactory {
	private static final DecoratorFactory INSTANCE = new DecoratorFactory();

	private Decorator m_decorator = new Decorator();

	public static DecoratorFactory getInstance() {
		return INSTANCE;
	}

	public Decorator getDecorator() {
		return m_decorator;
	}
}
