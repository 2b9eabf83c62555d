/*
 * Checks EmvB's conversions between hex text, bytes and integers: building from bytes, slices,
 * integers and hex text, equality and hashing by content, big-endian parsing, the dump text, digit
 * checks, and bad input being refused with any exception.
 */
package com.peldelia.btp.icmp.koalcommon.engine.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.Test;

public class EmvBTest {

	@Test
	public void buildsParsesAndPrintsBinaryValues() throws Exception {
		assertEquals("01A5", new EmvB(new byte[] {1, (byte) 0xA5}).toString());
		assertArrayEquals(new byte[] {2, 3}, new EmvB(new byte[] {1, 2, 3, 4}, 1, 2).getData());
		// 258 is 0x0102, so the two bytes are big-endian.
		assertArrayEquals(new byte[] {1, 2}, new EmvB(258, 2).getData());
		// Odd-length "12A" is padded on the right with a zero nibble, giving 12A0.
		assertArrayEquals(new byte[] {0x12, (byte) 0xA0}, new EmvB("12A", 2).getData());
		assertEquals(new EmvB("01A5", 2), new EmvB(new byte[] {1, (byte) 0xA5}));
		assertTrue(new HashSet<EmvB>(Arrays.asList(new EmvB("01A5", 2))).contains(new EmvB(new byte[] {1, (byte) 0xA5})));
		assertEquals(256, EmvB.parseInt(new byte[] {9, 1, 0}, 1, 2));
		// Four 0xFF bytes fill the int and parse to -1, which is why five bytes are refused below.
		assertEquals(-1, EmvB.parseInt(new byte[] {-1, -1, -1, -1}, 0, 4));
		assertEquals(255, EmvB.parseInt((byte) 0xFF));
		assertEquals("****Print Msg stream, Length = 2\n\n0\t01 A5 ", EmvB.printCode(new byte[] {1, (byte) 0xA5}));

		EmvB b = new EmvB(new byte[0]);
		// 0x19 counts as digits because both nibbles, 1 and 9, are decimal; 0x1A has the nibble A.
		assertTrue(b.isDigit(new byte[] {0x19}));
		assertFalse(b.isDigit(new byte[] {0x1A}));
		assertTrue(b.isDigit("-12"));
		assertFalse(b.isDigit(""));
		// Odd-length "ABC" keeps only the full pair.
		assertArrayEquals(new byte[] {(byte) 0xAB}, b.strToByteArray("ABC"));
	}

	@Test
	public void refusesBadInput() {
		assertRefused(() -> new EmvB((byte[]) null));
		assertRefused(() -> new EmvB(new byte[2], 0, 0));
		assertRefused(() -> new EmvB(new byte[2], 1, 2));
		assertRefused(() -> new EmvB(-1, 2));
		assertRefused(() -> new EmvB("123", 1));
		assertRefused(() -> new EmvB("1G", 1));
		assertRefused(() -> EmvB.parseInt(new byte[5], 0, 5));
	}

	private static void assertRefused(Callable<?> call) {
		try {
			call.call();
		} catch (Exception e) {
			return;
		}
		fail();
	}
}
