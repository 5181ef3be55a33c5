package com.telleza.fooldurak4.models;

/**
 * A human seat at this device. Its moves come from clicks on its cards and the game's buttons.
 */
public class PlayerLocal extends Player {

    public PlayerLocal(Gamefield gamefield, String name, int avatarId) {
        super(gamefield, name, avatarId);
    }
}
