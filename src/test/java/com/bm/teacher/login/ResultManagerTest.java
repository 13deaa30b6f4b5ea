/*
 * Tests that ResultManager takes flag, msg and data from a reply encrypted with EncryPtionManager,
 * and gives flag -1 for a reply that is plain text or decrypts to something other than JSON; it
 * also checks that encryption round-trips Chinese text.
 */
package com.bm.teacher.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

import com.bm.teacher.netUitil.encry.EncryPtionManager;

public class ResultManagerTest {

	@Test
	public void encryptedReplyIsRead() throws Exception {
		ResultManager r = new ResultManager(EncryPtionManager.encry(
				"{\"flag\":1,\"msg\":\"成功\",\"data\":[{\"level_id\":1,\"level_name\":\"小学\"}]}"));
		assertEquals(1, r.getFlag());
		assertEquals("成功", r.getMsg());
		// getData returns the data as text, so the array is parsed again here.
		assertEquals("小学", new JSONArray(r.getData()).getJSONObject(0).getString("level_name"));

		ResultManager refused = new ResultManager(EncryPtionManager.encry("{\"flag\":0,\"msg\":\"手机号已注册\"}"));
		assertEquals(0, refused.getFlag());
		// A reply with no data key gives null data.
		assertNull(refused.getData());
	}

	@Test
	public void unreadableReplyGivesMinusOne() {
		assertEquals(-1, new ResultManager("not an encrypted reply").getFlag());
		assertEquals(-1, new ResultManager(EncryPtionManager.encry("<html>500</html>")).getFlag());
	}

	@Test
	public void encryptionRoundTripsChineseText() {
		String s = "{t_name:\"张老师\",t_address:\"嘉兴市 南湖区\"}";
		String enc = EncryPtionManager.encry(s);
		assertEquals(s, EncryPtionManager.decry(enc));
	}
}
