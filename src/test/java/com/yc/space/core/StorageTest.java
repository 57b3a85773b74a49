/*
 * Checks record stores and media players on a started host. Records written through RecordStore
 * must survive destroying the launcher activity and starting it again. Players, built either from
 * a stream or from a resource path, must step through the MIDP states.
 */
package com.yc.space.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpRunner.class)
public class StorageTest {

	@Test
	public void recordStoresKeepRecordsAcrossActivities() throws Exception {
		Host.start();
		try {
			RecordStore.openRecordStore("save", false);
			fail("no such store yet");
		} catch (RecordStoreNotFoundException expected) {
		}
		RecordStore store = RecordStore.openRecordStore("save", true);
		int first = store.addRecord(new byte[] {1, 2, 3}, 0, 3);
		// Offset 1 and length 2 store only {8, 7}.
		int second = store.addRecord(new byte[] {9, 8, 7, 6}, 1, 2);
		store.setRecord(first, new byte[] {5}, 0, 1);
		assertArrayEquals(new byte[] {5}, store.getRecord(first));
		byte[] buffer = new byte[4];
		// Reads into the buffer from index 1 and returns the record length, 2.
		assertEquals(2, store.getRecord(second, buffer, 1));
		assertArrayEquals(new byte[] {0, 8, 7, 0}, buffer);
		assertEquals(2, store.getNumRecords());
		// Two records added to a new store leave 3 as the next ID.
		assertEquals(3, store.getNextRecordID());
		// With no filter and no comparator, records come in the order added; nextRecordId has
		// already moved past the first, so nextRecord returns the second's bytes.
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		assertEquals(2, records.numRecords());
		assertEquals(first, records.nextRecordId());
		assertArrayEquals(new byte[] {8, 7}, records.nextRecord());
		assertTrue(!records.hasNextElement());
		store.deleteRecord(second);
		store.closeRecordStore();
		assertEquals(Arrays.asList("save"), Arrays.asList(RecordStore.listRecordStores()));

		// A full destroy and a fresh start reset the runtime's statics, yet the store still holds
		// the first record.
		Host.controller.pause().stop().destroy();
		Host.start();
		store = RecordStore.openRecordStore("save", false);
		assertEquals(1, store.getNumRecords());
		assertArrayEquals(new byte[] {5}, store.getRecord(first));
		store.closeRecordStore();
		RecordStore.deleteRecordStore("save");
		// With no stores left the list is null, not empty.
		assertNull(RecordStore.listRecordStores());
	}

	@Test
	public void playersFromStreamsAndAssets() throws Exception {
		Host.start();
		InputStream wav = Host.activity.getAssets().open("test/tone.wav");
		Player player = Manager.createPlayer(wav, "audio/x-wav");
		assertEquals(Player.UNREALIZED, player.getState());
		player.realize();
		assertEquals(Player.REALIZED, player.getState());
		player.prefetch();
		assertEquals(Player.PREFETCHED, player.getState());
		// -1 loops without end; start must still leave the player in STARTED, and stop must return
		// it to PREFETCHED.
		player.setLoopCount(-1);
		player.start();
		assertEquals(Player.STARTED, player.getState());
		player.stop();
		assertEquals(Player.PREFETCHED, player.getState());
		player.close();
		assertEquals(Player.CLOSED, player.getState());

		// A path opens the resource, and its content type follows from the .wav name.
		Player asset = Manager.createPlayer("/test/tone.wav");
		assertEquals("audio/x-wav", asset.getContentType());
		asset.start();
		assertEquals(Player.STARTED, asset.getState());
	}
}
