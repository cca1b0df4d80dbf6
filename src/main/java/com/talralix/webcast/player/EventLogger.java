package com.talralix.webcast.player;

/**
 * Left from the older player: PlayerActivity creates it but registers it nowhere.
 */
public class EventLogger {
}
