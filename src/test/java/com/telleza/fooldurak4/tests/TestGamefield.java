/*
 * Holds one empty JUnit test that passes with no assertions.
 */
package com.telleza.fooldurak4.tests;

import org.junit.Test;

public class TestGamefield {
	@Test
	public void test() {
	}

}
