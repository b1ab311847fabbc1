package com.pelvitra.db;

import static org.junit.Assert.assertEquals;

import com.sybenia.entity.OperaRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * An open run: kind "0", not finished (未完成) and not uploaded (未上传), in the same strings the
	 * records store.
	 */
	static OperaRecord open(String codeID) {
		OperaRecord r = new OperaRecord();
		r.codeID = codeID;
		r.kind = "0";
		r.isFinished = "未完成";
		r.statu = "未上传";
		return r;
	}

	/** An open maintenance run is found past a first row that only contains the code. */
	@Test
	public void openRunIsFoundPastOtherRows() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Inserted first, so the lookup has to pass over this row to reach the run with the exact
		// code.
		db.insertOperaRecord(open("0123456"));
		db.insertOperaRecord(open("12345601"));
		assertEquals("12345601", db.queryOperaByLikeId("12345601").codeID);
		// a run whose code only contains the searched one is not taken for it
		assertEquals(0, db.queryOperaByLikeId("23456000").id);
	}
}
