package com.telleza.fooldurak4.tests;

import com.telleza.fooldurak4.models.Card;
import com.telleza.fooldurak4.models.Pack;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TestCard {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	/**
	 * Test 1
	 * We check the erroneous construction of the card, throwing an exception of an error
	 */
	@Test(expected = Error.class)
	public void testWrongArguments() {
		// A zero pair of values with a null pack must throw Error; any other throwable type fails
		// this test.
		new Card(0, 0, null);	    
	}
	/**
	 * Test 2
	 * We check the erroneous construction of the card, throwing an exception of an error
	 */
	@Test(expected = Error.class)
	public void testWrongPack() {
		// Values are in range, but a null pack alone must still make the constructor throw Error.
		new Card(1, 2, null);	    
	}
	/**
	 * Test 3
	 * We check the equality of card objects
	 */
	@Test
	public void testEquals() {
		Card card1 = new Card(3, 2, new Pack(36));
		Card card2 = new Card(3, 2, new Pack(36));
		// Each card has its own Pack instance, so Card equality must not depend on pack identity.
		Assert.assertEquals("failure - not same", card1, card2);
	}



	@Test
	public void testShirt() {
		Card card1 = new Card(3, 2, new Pack(36));
		card1.setShirt(true);
		Assert.assertTrue("Set shirt wrong", card1.isShirt());
	}

	@Test
	public void testCompare() {
		Pack pack = new Pack(36);
		pack.setTrump(3);
		Card card1 = new Card(3, 2, pack);
		Card card2 = new Card(3, 3, pack);
		// These four cases use one pack with trump 3 and fix compareToCard's result for each
		// argument order; swapping the constructor arguments flips them.
		Assert.assertFalse("Compare wrong", card1.compareToCard(card2));
		
		Card card11 = new Card(3, 2, pack);
		Card card21 = new Card(1, 3, pack);
		Assert.assertTrue("Compare wrong", card11.compareToCard(card21));
		
		Card card12 = new Card(3, 3, pack);
		Card card22 = new Card(1, 2, pack);
		Assert.assertTrue("Compare wrong", card12.compareToCard(card22));
		
		Card card13 = new Card(1, 3, pack);
		Card card23 = new Card(3, 2, pack);
		Assert.assertFalse("Compare wrong", card13.compareToCard(card23));
	}


}
