/*
 * Checks Util's URL building, StringHelper's activity date format and Util's conversions between
 * degrees and micro-degrees.
 */
package me.neo.boxbox.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;

public class UtilTest {

	@Test
	public void urlJoinsSuffixesThenParameters() {
		// A LinkedHashMap fixes the parameter order, so the expected strings can list a before b.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("a", "1");
		params.put("b", "x y&z");
		assertEquals("http://h/api/x/7/0/?a=1&b=x y&z", Util.getParameterURLWithURLPath("http://h/api/x",
				new ArrayList<String>(Arrays.asList("7", "0")), params));
		assertEquals("http://h/api/x/?a=1&b=x y&z", Util.getParameterURLWithURLPath("http://h/api/x", params));
		// Values are URL-encoded only when the extra true is passed: the space becomes + and the &
		// becomes %26.
		assertEquals("http://h/api/x/7/?a=1&b=x+y%26z", Util.getParameterURLWithURLPath("http://h/api/x",
				new ArrayList<String>(Arrays.asList("7")), params, true));
	}

	@Test
	public void activityDateReadsBothServerForms() {
		assertEquals("20 May 2013 14:30", StringHelper.activityDate("2013-05-20 14:30:00"));
		assertEquals("20 May 2013", StringHelper.activityDate("2013-05-20"));
		// Text in neither server form comes back unchanged.
		assertEquals("tomorrow", StringHelper.activityDate("tomorrow"));
	}

	@Test
	public void degreesAndMicroDegreesConvertBothWays() {
		// Micro-degrees are degrees times one million, so 13.730313 becomes 13730313, and the sign
		// is kept.
		assertEquals(13730313, Util.degreeToMicroDegree(13.730313));
		assertEquals(-100494937, Util.degreeToMicroDegree(-100.494937));
		assertEquals(100.494937, Util.microDegreeToDegree(100494937), 1e-9);
	}
}
