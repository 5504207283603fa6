/*
 * Calls three parsers directly on JSON answers written in the tests, without the Android runner,
 * and reads the results through field(). Each test pairs a well-formed answer with one the parser
 * rejects or reads partly.
 */
package com.galmefen;

import com.galmefen.entity.ChangedHead;
import com.galmefen.entity.ShouYeEntity;
import com.galmefen.parse.ShouYeParser;
import com.galmefen.parse.UserLoginParser;
import com.galmefen.parse.XiaoquParser;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The parse calls no screen uses yet, on sample answers. Their entities have setters only, so fields are read directly. */
public class SelfParsersTest {

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones; setAccessible lets private fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void shouYeReadsAdvertsAndLikeCountsAndDropsBothAfterABadAdvert() throws Exception {
		ShouYeEntity e = ShouYeParser.getShouYe(new JSONObject("{\"code\":0,\"datas\":{\"advs\":["
				+ "{\"id\":\"1\",\"type\":\"2\",\"url\":\"http://a/1\",\"title\":\"春季团购\",\"cover\":\"/pic/c1.png\"},"
				+ "{\"id\":\"2\",\"type\":\"1\",\"url\":\"http://a/2\",\"title\":\"停车优惠\",\"cover\":\"/pic/c2.png\"}],"
				+ "\"zan_count\":{\"type1\":3,\"type2\":0,\"type3\":12}}}"));
		assertEquals(2, e.getData().size());
		assertEquals("停车优惠", field(e.getData().get(1), "title"));
		assertEquals("http://a/1", field(e.getData().get(0), "url"));
		assertEquals(3, field(e.getZanEntity(), "type1"));
		assertEquals(12, field(e.getZanEntity(), "type3"));

		// The advert has only an id and there is no code; though zan_count is complete, both the
		// advert list and the like counts come back null.
		ShouYeEntity bad = ShouYeParser.getShouYe(new JSONObject("{\"datas\":{\"advs\":[{\"id\":\"1\"}],"
				+ "\"zan_count\":{\"type1\":3,\"type2\":0,\"type3\":12}}}"));
		assertNull(bad.getData());
		assertNull(bad.getZanEntity());
	}

	@Test
	public void xiaoquListsExactlyTheHomesOrNullOnABadAnswer() throws Exception {
		assertArrayEquals(new String[] { "幸福家园", "阳光花园" }, XiaoquParser.xiaoquParser(new JSONObject(
				"{\"code\":0,\"datas\":[{\"wuye_id\":\"4\",\"home\":\"幸福家园\"},{\"wuye_id\":\"3\",\"home\":\"阳光花园\"}]}")));
		// A code of 1 with a string under datas gives null instead of an array.
		assertNull(XiaoquParser.xiaoquParser(new JSONObject("{\"code\":1,\"datas\":\"暂无小区\"}")));
	}

	@Test
	public void changedHeadReadsFileAndUserUnderData() throws Exception {
		ChangedHead head = UserLoginParser.changedHeadParser(
				new JSONObject("{\"code\":0,\"data\":{\"file\":\"/uploads/head7.png\",\"user_id\":\"7\"}}"));
		assertEquals("/uploads/head7.png", field(head, "file"));
		assertEquals("7", field(head, "user_id"));
		// With "datas" in place of "data" the parser still returns an object, but file stays null.
		assertNull(field(UserLoginParser.changedHeadParser(
				new JSONObject("{\"code\":0,\"datas\":{\"file\":\"/uploads/head7.png\",\"user_id\":\"7\"}}")), "file"));
	}
}
