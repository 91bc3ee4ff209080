/*
 * Checks DBPlugin's answers on a freshly copied question bank, calling it from the first tab
 * through AppTestBase.call. list parses array answers, ids reduces rows to a set of _id values so
 * duplicates collapse, and allWithin tests an inclusive id range. These tests take 17650 to 18621
 * as kemu1's ids and 18622 to 19546 as kemu3's.
 */
package com.tallezo.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** DBPlugin's jobs, called from the first tab's page on the question bank that MainActivity.initDB copies. */
public class QuestionBankTest extends AppTestBase {
	private WebView page;

	/**
	 * Runs after AppTestBase.freshData, which deleted the bank, so each test starts from the copy
	 * made at startup.
	 */
	@Before
	public void startApp() {
		page = firstTab(startMain());
	}

	private JSONArray list(String action, Object... args) throws Exception {
		return new JSONArray(call(page, "DBPlugin", action, args));
	}

	private static Set<Integer> ids(JSONArray questions) throws Exception {
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < questions.length(); i++) {
			ids.add(questions.getJSONObject(i).getInt("_id"));
		}
		return ids;
	}

	private static boolean allWithin(JSONArray questions, int low, int high) throws Exception {
		for (int id : ids(questions)) {
			if (id < low || id > high) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void sequentialPracticeByKemuAndChapterKeepsItsPosition() throws Exception {
		// Argument order as used here is 0, a row limit, then the id to continue after. Limit 5
		// from 0 starts at 17650, and limit 1 after 17652 gives 17653.
		JSONArray kemu1 = list("getQuestionByKemu1", 0, 5, 0);
		assertEquals(5, kemu1.length());
		assertEquals(17650, kemu1.getJSONObject(0).getInt("_id"));
		assertEquals(17653, list("getQuestionByKemu1", 0, 1, 17652).getJSONObject(0).getInt("_id"));
		assertEquals(18623, list("getQuestionByKemu3", 0, 1, 0).getJSONObject(0).getInt("_id"));
		// Chapter 122 holds 17653 to 17655, and its first question is 17653. kemu1 has four
		// chapters, the second with three questions.
		assertEquals(Set.of(17653, 17654, 17655), ids(list("getQuestionByChapterId", 0, 10, 0, 122)));
		assertEquals("17653", call(page, "DBPlugin", "getFirstQuestionById", 122));
		JSONArray chapters = list("getChapterByKemu", "kemu1");
		assertEquals(4, chapters.length());
		assertEquals("交通信号", chapters.getJSONObject(1).getString("title"));
		assertEquals(3, chapters.getJSONObject(1).getInt("count"));

		// Each key keeps its last setTag value, so 7 then 8 reads 8. The setTagRandom value does
		// not show in getKemu1Tag, and unset keys read 0.
		call(page, "DBPlugin", "setTagRandom", "kemu1", 3);
		call(page, "DBPlugin", "setTag", "kemu1", 7);
		call(page, "DBPlugin", "setTag", "kemu1", 8);
		call(page, "DBPlugin", "setTag", "122", 2);
		assertEquals("8", call(page, "DBPlugin", "getKemu1Tag", "kemu1"));
		assertEquals("0", call(page, "DBPlugin", "getKemu1Tag", "kemu3"));
		assertEquals("2", call(page, "DBPlugin", "getTagById", 122));
		assertEquals("0", call(page, "DBPlugin", "getTagById", 123));
	}

	@Test
	public void excludedQuestionsLeaveTheCountsUntilRestored() throws Exception {
		assertEquals("12", call(page, "DBPlugin", "getQuestionCountByKemu", "kemu1"));
		assertEquals("56", call(page, "DBPlugin", "getQuestionCountByKemu", "kemu3"));
		// Excluding 17651 takes kemu1 from 12 to 11 and chapter 121 to 2, and lists it as the one
		// paichu question.
		call(page, "DBPlugin", "delQuestion", 17651);
		assertEquals("11", call(page, "DBPlugin", "getQuestionCountByKemu", "kemu1"));
		assertEquals("2", call(page, "DBPlugin", "getQuestionCountById", 121));
		assertEquals("1", call(page, "DBPlugin", "getPaichuQuestionCount", "kemu1"));
		assertEquals(Set.of(17651), ids(list("getPaichuQuestion", 0, 10, "kemu1")));
		// For excluded 17651, getNoDelQuestionById gives 17650. 17652 is still third by
		// getIndexByDelQuestion, and getIndexByChapter(0, 121) gives 1.
		assertEquals(17650, new JSONObject(call(page, "DBPlugin", "getNoDelQuestionById", 17651)).getInt("_id"));
		assertEquals("3", call(page, "DBPlugin", "getIndexByDelQuestion", 17652, "kemu1"));
		assertEquals("1", call(page, "DBPlugin", "getIndexByChapter", 0, 121));
		// reQuestion undoes the exclusion in both counts.
		call(page, "DBPlugin", "reQuestion", 17651);
		assertEquals("12", call(page, "DBPlugin", "getQuestionCountByKemu", "kemu1"));
		assertEquals("0", call(page, "DBPlugin", "getPaichuQuestionCount", "kemu1"));
	}

	@Test
	public void randomPracticeFollowsItsShuffleAndSavedIndex() throws Exception {
		call(page, "DBPlugin", "setQuestionRandom", "kemu1");
		// The shuffle is read straight from question_random, ordered by random_index, to learn its
		// first and last ids.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DATA + "databases/question.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor shuffle = db.rawQuery("select questionId from question_random where kemu='kemu1' order by random_index", null);
		shuffle.moveToFirst();
		String first = shuffle.getString(0);
		shuffle.moveToLast();
		int last = shuffle.getInt(0);
		shuffle.close();
		db.close();
		assertEquals(first, call(page, "DBPlugin", "getFirstRandomQuestion", "kemu1"));
		// The last of kemu1's twelve shuffled ids gives 13, one past the end, and id 0 gives 1.
		assertEquals("13", call(page, "DBPlugin", "getRandomQuestionIndex", last, "kemu1"));
		assertEquals("1", call(page, "DBPlugin", "getRandomQuestionIndex", 0, "kemu1"));

		// Random kemu3 picks stay in kemu3's range, and a kemu1 pick by index stays at or below
		// 18621.
		JSONArray kemu3 = list("getQuestionRandom", 0, 5, "kemu3");
		assertEquals(5, kemu3.length());
		assertTrue(allWithin(kemu3, 18622, 19546));
		int byIndex = new JSONObject(call(page, "DBPlugin", "getQuestionByIndex", "kemu1", 3)).getInt("_id");
		assertTrue(byIndex <= 18621);

		// The saved random index reads back as set, except that 10001 reads back as 1;
		// delTagRandom resets it to 0.
		call(page, "DBPlugin", "setTagRandom", "kemu1", 9);
		assertEquals("9", call(page, "DBPlugin", "getTagRandom", "kemu1"));
		call(page, "DBPlugin", "setTagRandom", "kemu1", 10001);
		assertEquals("1", call(page, "DBPlugin", "getTagRandom", "kemu1"));
		call(page, "DBPlugin", "delTagRandom", "kemu1");
		assertEquals("0", call(page, "DBPlugin", "getTagRandom", "kemu1"));
	}

	@Test
	public void examSetsDrawFromTheirKemu() throws Exception {
		// kemu1's mock exam has 12 questions in kemu1's range; kemu3's has 50 distinct ids.
		JSONArray moni1 = list("getQuestionMoni", "kemu1");
		assertEquals(12, moni1.length());
		assertTrue(allWithin(moni1, 17650, 18621));
		assertEquals(50, ids(list("getQuestionMoni", "kemu3")).size());
		// Quick and game sets hold 10 questions each, with quick kemu3 ids lying from 18623 to
		// 19546.
		JSONArray quick = list("getQuestionKuaisu", "kemu3");
		assertEquals(10, quick.length());
		assertTrue(allWithin(quick, 18623, 19546));
		assertEquals(10, list("getGameQuestion", "kemu1").length());

		// Once marked done, 17650 leaves kemu1's undone set, which then has 11. kemu3's undone set
		// gives 50 though 56 exist.
		call(page, "DBPlugin", "addYizuo", 17650);
		Set<Integer> weizuo = ids(list("getQuestionWeizuo", "kemu1"));
		assertEquals(11, weizuo.size());
		assertFalse(weizuo.contains(17650));
		assertEquals(50, list("getQuestionWeizuo", "kemu3").length());
	}

	@Test
	public void wrongAnswerBookCountsEachQuestionOnce() throws Exception {
		// Two adds of 17650 still count once. The first of the five kemu1 entries is 2, for 17650
		// and 17654, and the next is 1.
		call(page, "DBPlugin", "addErr", 17650, "kemu1");
		call(page, "DBPlugin", "addErr", 17650, "kemu1");
		call(page, "DBPlugin", "addErr", 17654, "kemu1");
		JSONArray counts = list("getErrorCount", "kemu1");
		assertEquals(5, counts.length());
		assertEquals(2, counts.getJSONObject(0).getInt("count"));
		assertEquals(1, counts.getJSONObject(1).getInt("count"));
		// Chapter 121 yields only 17650, chapter 0 covers all of kemu1, and kemu3 has no errors.
		assertEquals(Set.of(17650), ids(list("getErrQuestionByChapterId", 0, 10, 121, "kemu1")));
		assertEquals(Set.of(17650, 17654), ids(list("getErrQuestionByChapterId", 0, 10, 0, "kemu1")));
		assertEquals(0, list("getErrQuestionByChapterId", 0, 10, 0, "kemu3").length());

		call(page, "DBPlugin", "addYizuo", 17651);
		// In chapter 121, wrong 17650 reads -1, done 17651 reads 1 and the untouched third reads
		// 0; chapter 0 lists all 12.
		JSONArray status = list("getQuestionStatus", "kemu1", 121);
		assertEquals(-1, status.getJSONObject(0).getInt("status"));
		assertEquals(1, status.getJSONObject(1).getInt("status"));
		assertEquals(0, status.getJSONObject(2).getInt("status"));
		assertEquals(12, list("getQuestionStatus", "kemu1", 0).length());
	}

	@Test
	public void favouritesAreCountedPerChapterUntilRemoved() throws Exception {
		call(page, "DBPlugin", "addFavorite", 17653);
		call(page, "DBPlugin", "addFavorite", 18623);
		// 18623 belongs to kemu3, so kemu1's first three entries read 1, 0 and 1; chapter 127 of
		// kemu3 returns 18623.
		JSONArray counts = list("getFavoriteCount", "kemu1");
		assertEquals(1, counts.getJSONObject(0).getInt("count"));
		assertEquals(0, counts.getJSONObject(1).getInt("count"));
		assertEquals(1, counts.getJSONObject(2).getInt("count"));
		assertEquals(Set.of(17653), ids(list("getFavoriteByChapterId", 0, 10, 0, "kemu1")));
		assertEquals(Set.of(18623), ids(list("getFavoriteByChapterId", 0, 10, 127, "kemu3")));
		call(page, "DBPlugin", "delFavorite", 17653);
		assertEquals(0, list("getFavoriteCount", "kemu1").getJSONObject(0).getInt("count"));
	}

	/** Submits an exam and waits until its row and then its answers, written in the background, are stored. */
	private JSONArray submitExam(Object... args) throws Exception {
		call(page, "DBPlugin", "setExam", args);
		JSONArray exams = new JSONArray();
		// Polls getExamView every 100 ms for up to 5 s. The extra 300 ms leaves time for the
		// answer rows written in the background.
		for (int i = 0; i < 50 && exams.length() == 0; i++) {
			Thread.sleep(100);
			exams = list("getExamView", "kemu1");
		}
		Thread.sleep(300);
		return exams;
	}

	@Test
	public void submittedExamIsListedWithItsAnswersUntilDeleted() throws Exception {
		// Arguments are ids, score, time, two numbers, kemu, then per-question isok flags and
		// answers in the same order as the ids. Here 1,0 and A,B come back row by row.
		JSONArray exams = submitExam("17650,17651", 90, "10:00", 2, 1, "kemu1", "1,0", "A,B");
		assertEquals(1, exams.length());
		int examId = exams.getJSONObject(0).getInt("id");
		assertEquals(90, exams.getJSONObject(0).getInt("score"));
		JSONArray detail = list("getExamDetail", examId);
		assertEquals(2, detail.length());
		assertEquals(1, detail.getJSONObject(0).getInt("isok"));
		assertEquals("B", detail.getJSONObject(1).getString("result"));
		// deleteExam empties the list, and a later exam's detail holds only its own question.
		call(page, "DBPlugin", "deleteExam", examId);
		assertEquals(0, list("getExamView", "kemu1").length());
		exams = submitExam("17660", 100, "00:30", 1, 0, "kemu1", "1", "C");
		assertEquals(Set.of(17660), ids(list("getExamDetail", exams.getJSONObject(0).getInt("id"))));
	}

	@Test
	public void fullExamKeepsEveryAnswerWhileThePageReadsExams() throws Exception {
		// Builds a 50-question kemu3 exam, all marked right with answer A. Up to 300 polls then
		// read the exam while its rows are still being written, until all 50 are there.
		JSONArray moni = list("getQuestionMoni", "kemu3");
		StringBuilder ids = new StringBuilder(), jilu = new StringBuilder(), answers = new StringBuilder();
		for (int i = 0; i < moni.length(); i++) {
			String comma = i == 0 ? "" : ",";
			ids.append(comma).append(moni.getJSONObject(i).getInt("_id"));
			jilu.append(comma).append(1);
			answers.append(comma).append("A");
		}
		call(page, "DBPlugin", "setExam", ids, 100, "05:00", 50, 0, "kemu3", jilu, answers);
		int stored = 0;
		for (int i = 0; i < 300 && stored < 50; i++) {
			JSONArray exams = list("getExamView", "kemu3");
			stored = exams.length() == 0 ? 0 : list("getExamDetail", exams.getJSONObject(0).getInt("id")).length();
		}
		assertEquals(50, stored);
	}

	@Test
	public void answerStatisticsCountEachQuestionOnce() throws Exception {
		call(page, "DBPlugin", "updateRecord", "kemu1", 1, 17650);
		// A repeat answer for 17650 gets no callback and is not counted again.
		assertNull(call(page, "DBPlugin", "updateRecord", "kemu1", 1, 17650));
		call(page, "DBPlugin", "updateRecord", "kemu1", 0, 17651);
		// With 12 questions and 2 answered, weizuo is 10. Success 1 of 12 shows 8.33%, and 1 right
		// of 2 answered gives 1/2 and 50.00%.
		JSONObject record = new JSONObject(call(page, "DBPlugin", "getRecord", "kemu1"));
		assertEquals(12, record.getInt("count"));
		assertEquals(10, record.getInt("weizuo"));
		assertEquals(1, record.getInt("success"));
		assertEquals("1/2", record.getString("zhengque"));
		assertEquals("8.33%", record.getString("successScale"));
		assertEquals("50.00%", record.getString("zhengqueScale"));
	}

	@Test
	public void specialPracticeByTag() throws Exception {
		// Tag 1 covers 8 kemu1 and 14 kemu3 questions; a limit of 20 still returns 14.
		assertEquals("8", call(page, "DBPlugin", "getSpecialCount", 1, "kemu1"));
		assertEquals(8, list("getQuestionByTag", 0, 10, 1, "kemu1", "0").length());
		assertEquals("14", call(page, "DBPlugin", "getSpecialCount", 1, "kemu3"));
		assertEquals(14, list("getQuestionByTag", 0, 20, 1, "kemu3", "0").length());
		// Continuing after 17651, the next tag-1 question is 17653. Tag 2 starts at 17652, and
		// 17651 is third in tag 1.
		assertEquals(Set.of(17653), ids(list("getQuestionByTag", 0, 1, 1, "kemu1", "17651")));
		assertEquals("17652", call(page, "DBPlugin", "getFirstQuestionByTagId", "2", "kemu1"));
		assertEquals("3", call(page, "DBPlugin", "getIndexByTag", "1", "kemu1", 17651));
		// setTagByZhuan stores an id per key; an unset key reads 0.
		call(page, "DBPlugin", "setTagByZhuan", "zhuan_kemu1_1", 17651);
		assertEquals("17651", call(page, "DBPlugin", "getZhuanTagById", "zhuan_kemu1_1"));
		assertEquals("0", call(page, "DBPlugin", "getZhuanTagById", "zhuan_kemu1_2"));
	}

	@Test
	public void temporaryDataKeepsOneValuePerKey() throws Exception {
		// setTmpData overwrites per key, and an unknown key reads as an empty string.
		call(page, "DBPlugin", "setTmpData", "answers", "A");
		call(page, "DBPlugin", "setTmpData", "answers", "B");
		assertEquals("B", call(page, "DBPlugin", "getTmpData", "answers"));
		assertEquals("", call(page, "DBPlugin", "getTmpData", "other"));
	}

	@Test
	public void mistakesComeBackAsErrors() throws Exception {
		// Statuses from AppTestBase are 3 for an unknown action, 2 for an unknown service, and 4
		// when a missing argument gives a JSON error.
		call(page, "DBPlugin", "noSuchAction");
		assertEquals(3, status);
		call(page, "NoSuchPlugin", "getRecord", "kemu1");
		assertEquals(2, status);
		call(page, "DBPlugin", "getQuestionCountById");
		assertEquals(4, status);
	}
}
