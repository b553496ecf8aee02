/*
 * JUnit checks of Reflect: creating an object from a class name, setting an inherited field,
 * calling instance and static methods, and the ReflectException thrown for a missing class, method
 * or field.
 */
package com.ixvabex.zuhvk.uabeba.pt.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ReflectTest {

	public static class Base {
		String name;
	}

	public static class Item extends Base {
		public String label(String prefix) {
			return prefix + name;
		}

		public boolean isNull(Object value) {
			return value == null;
		}

		public String name() {
			return name;
		}

		public static int twice(int n) {
			return 2 * n;
		}
	}

	public static class Hidden {
		private Hidden() {
		}
	}

	@Test
	public void reflectsOnClassesAndObjects() {
		// name is declared in Base, so set must find fields of the superclass as well.
		Reflect item = Reflect.on(Item.class.getName()).newInstance().set("name", "x");
		assertEquals("ax", item.call("label", "a").get());
		// The cast makes null a single argument, and that argument must still select
		// isNull(Object).
		assertEquals(true, item.call("isNull", (Object) null).get());
		assertEquals("x", item.callNoArgs("name").get());
		// Built from a class name with no instance, this Reflect still calls the static twice, and
		// the boxed 4 must match its int parameter.
		assertEquals(8, (int) Reflect.on(Item.class.getName(), getClass().getClassLoader()).call("twice", 4).get());
	}

	@Test
	public void missingClassMethodOrFieldThrows() {
		Reflect item = Reflect.on(Item.class.getName()).newInstance();
		assertThrows(ReflectException.class, () -> Reflect.on("no.such.Type"));
		// label takes a String, so an Integer argument matches no method.
		assertThrows(ReflectException.class, () -> item.call("label", 1));
		assertThrows(ReflectException.class, () -> item.set("missing", 1));
	}

	@Test
	public void newInstanceUsesTheClassesOwnPrivateConstructor() {
		// Hidden's only constructor is private, yet newInstance still creates the object.
		assertEquals(Hidden.class, Reflect.on(Hidden.class.getName()).newInstance().get().getClass());
	}
}
