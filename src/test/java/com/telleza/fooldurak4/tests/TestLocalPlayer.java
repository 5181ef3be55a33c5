/*
 * Tests PlayerLocal hand refill and sorting; a fresh shuffled 36-card Pack and a Stock are built
 * before each test. Both tests carry @Ignore, so JUnit skips them.
 */
package com.telleza.fooldurak4.tests;

import com.telleza.fooldurak4.models.Gamefield;
import com.telleza.fooldurak4.models.Pack;
import com.telleza.fooldurak4.models.PlayerLocal;
import com.telleza.fooldurak4.models.Stock;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class TestLocalPlayer {
	Gamefield gamefield;
	Pack pack;
	Stock stock;
	@Before
	public void setUp() throws Exception { 
		pack = new Pack(36);
		pack.newPack();

		stock = new Stock();
		
	}

	@After
	public void tearDown() throws Exception {
	}

	@Ignore
	@Test
	public void testTakeCards() {
		// Expects refillCards to bring the hand to 6 cards and a later refillCards(10) to leave it
		// at 6.
		PlayerLocal player = new PlayerLocal(gamefield, "", 0);
		player.refillCards();
		Assert.assertEquals("Refill cards wrong",6L,player.getCardsCount());
		player.refillCards(10);
		Assert.assertEquals("Refill cards wrong",6L,player.getCardsCount());
	}

	/**
	 * Test 2
	 */
	@Ignore
	@Test
	public void testSortCards() {
		PlayerLocal player = new PlayerLocal(gamefield, "", 0);
		player.refillCards();
		// Checks only that sorting keeps the count at 6, not the resulting order.
		player.sortCards();

		Assert.assertEquals("Refill cards wrong",6L,player.getCardsCount());
	}

}
