/*
 * Checks Pack building and dealing: a filled 36-card pack is not empty, a size of 32 throws an
 * Error, newPack fills to the pack size, and two pops after a reshuffle return different objects.
 */
package com.telleza.fooldurak4.tests;

import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Pack;

import org.junit.Assert;
import org.junit.Test;

public class TestPack {
	
	 /**
	   * Test 1
	   */
	  @Test
	  public void testEmpty() {
		  Pack pack = new Pack(36);
		  pack.newPack();
		  
		  Assert.assertFalse("Assertion empty failed", pack.isEmpty());
	   }

	  /**
	   * Test 2
	   */
	  @Test(expected = Error.class)
	  public void testCreatingPack() {
		  new Pack(32);   
	   }

	/**
	   * Test 3
	   */
	  @Test
	  public void testNewPack() {
		  Pack pack = new Pack(36);
		  pack.newPack();
		  Assert.assertTrue("Assertion creating failed", pack.getCardsCount() == 36);
		  
		  Pack pack1 = new Pack(52);
		  pack1.newPack();
		  Assert.assertTrue("Assertion creating failed", pack1.getCardsCount() == 52);
		  // A second newPack must replace the cards rather than add to them, so the count stays
		  // 52.
		  pack1.newPack();
		  Assert.assertTrue("Assertion creating failed", pack1.getCardsCount() == 52);
	   }
	  
	 /**
	   * Test 4
	   */
	  @Test
	  public void testRandom() {

		  Pack pack = new Pack(36);
		  pack.newPack();
		  Card card1 = pack.popCard();
		  pack.newPack();
		  
		  Card card2 = pack.popCard();
		  // assertNotSame compares references only, so it passes for distinct objects even if
		  // weight and suit match.
		  Assert.assertNotSame("Assertion creating failed",card1, card2);
	   
	  }

}
