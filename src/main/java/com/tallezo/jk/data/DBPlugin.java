/*
 * Serves a question bank stored in SQLite to a Cordova web page. execute maps each action string
 * to one private query or update, reads its arguments by position from CordovaArgs, and answers
 * through the callback with an int, a plain string or JSON built by CommonUtil.toJson. Most
 * helpers open a database from the shared DBHelper and close it with closeConn before returning,
 * so nested helpers open again rather than sharing a connection. Progress is kept in tag rows
 * keyed by kemu, chapter id or the literal 'random'. Wrong answers live in quesstionErr, done
 * questions in yizuo, exams in exam and examDetail, and hidden questions are marked by the
 * isdelete flag that many reads filter on.
 */
package com.tallezo.jk.data;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallezo.jk.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

/**
 * Cordova plugin with a single entry point, execute, that dispatches on the action name.
 * DefaultLocale is suppressed because getRecordScale formats with String.format in the default
 * locale.
 */
@SuppressLint("DefaultLocale")
public class DBPlugin extends CordovaPlugin {

	/**
	 * Built from MyApplication's instance when the plugin object is created. The helpers below
	 * open a database from it per call and closeConn closes it again.
	 */
	private DBHelper dbHelper = new DBHelper(MyApplication.getInstance());
	/**
	 * Arguments are read by position, so each caller must pass them in the order read here; a
	 * missing index or wrong type makes CordovaArgs throw JSONException out of execute. The
	 * setTag, setTagRandom, setQuestionRandom, delTagRandom and addErr actions finish without
	 * calling the callback.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		// Stays true for every matched action. Only the final else clears it, and returning false
		// tells Cordova the action name is unknown.
		boolean methodExc = true;
		if(action.equals("getQuestionByKemu1")){
			//得到“科一”下所有章节ID
			List<Integer> chapterIds = getChapterByKemu("kemu1");
			Integer questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer chapterTag = args.getInt(2);
			// This is the four-argument overload: questionIndex is the offset, count the page size
			// and chapterTag the _id after which rows start. For example, chapterTag 0,
			// questionIndex 20 and count 10 return the 21st to 30th non-deleted questions of those
			// chapters.
			List<Question> list = getQuestionByChapter(chapterIds,questionIndex,count,chapterTag);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getQuestionByChapterId")){
			Integer questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer chapterTag = args.getInt(2);
			Integer chapterId = args.getInt(3);
			List<Integer> chapterIds = new ArrayList<Integer>();
			chapterIds.add(chapterId);
			List<Question> list = getQuestionByChapter(chapterIds,questionIndex,count,chapterTag);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getQuestionCountByKemu")){
			String kemu = args.getString(0);
			List<Integer> chapterIds = getChapterByKemu(kemu);
			int count = getQuestionCount(chapterIds);
			// Counts only rows with isdelete=0.
			callbackContext.success(count);
		}
		else if(action.equals("getQuestionByKemu3")){
			//得到“科三”下所有章节ID
			List<Integer> chapterIds = getChapterByKemu("kemu3");
			Integer questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer chapterTag = args.getInt(2);
			List<Question> list = getQuestionByChapter(chapterIds,questionIndex,count,chapterTag);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else  if(action.equals("getKemu1Tag")){
			//顺序刷题标签
			String kemu = args.getString(0);
			// Gets 0 when the kemu has no progress row.
			int tag = getTagByKemu(kemu);
			callbackContext.success(tag);
		}
		else if(action.equals("getTagById")){
			Integer chapterId = args.getInt(0);
			int tag = getTagById(chapterId);
			callbackContext.success(tag);
		}
		else if(action.equals("setTag")){
			//设置标签
			String key = args.getString(0);
			int questionIndex = args.getInt(1);
			//如果科一或科三则以科目存储
			if(key.equals("kemu1") || key.equals("kemu3")){
				// kemu1 and kemu3 are stored on a row whose chapterid is null. Any other key is
				// written as a chapterid, so a chapter id arrives here as a string.
				setTagByKemu(key,questionIndex);
			}
			else{
				setTagByChapter(key,questionIndex);
			}
		}
		else if(action.equals("setTagRandom")){
			//设置随机标签
			String key = args.getString(0);
			int questionIndex = args.getInt(1);
			// setTagRandom stores any index above 10000 as 1.
			setTagRandom(key,questionIndex);
		}
		else if(action.equals("getTagRandom")){
			//得到随机标签
			String key = args.getString(0);
			int questionIndex = getTagRandom(key);
			callbackContext.success(questionIndex);
		}
		else  if(action.equals("getQuestionById")){
			//根据Id得到题目
			Integer questionId = args.getInt(0);
			Question question = getQuestionById(questionId);
			String json = CommonUtil.toJson(question);
			callbackContext.success(json);
		}
		else if(action.equals("getChapterByKemu")){
			//得到所有章节
			String kemu = args.getString(0);
			// Builds one Chapter per id, in ascending id order, each with its title and
			// non-deleted question count. Every getChapterById call opens and closes the database
			// again.
			List<Integer> chapterIdList = getChapterByKemu(kemu);
			List<Chapter> cList = new ArrayList<Chapter>();
			for(Integer i:chapterIdList){
				Chapter c = getChapterById(i);
				cList.add(c);
			}
			String json = CommonUtil.toJson(cList);
			callbackContext.success(json);	
		}
		else  if(action.equals("getQuestionCountById")){
			//根据 章节Id得到课目中该章下的题目数量
			Integer chapterId = args.getInt(0);
			List<Integer> t = new ArrayList<Integer>();
			t.add(chapterId);
			//设置每章节题目数量
			int count=getQuestionCount(t);
			callbackContext.success(count);
		}
		
		else  if(action.equals("getFirstQuestionById")){
			//根据 章节Id得到课目中该章下的第一题目Id
			Integer chapterId = args.getInt(0);
			// Gets 0 when the chapter has no questions. getFirstQuestionById does not look at
			// isdelete, so deleted questions are included here.
			int question_id = getFirstQuestionById(chapterId);
			callbackContext.success(question_id);
		} 
		else  if(action.equals("setQuestionRandom")){
			//生成考试用的随机数据
			String kemu = args.getString(0);
			// Reshuffles random_index for every question_random row of this kemu.
			// getFirstRandomQuestion and getRandomQuestionIndex read that order.
			setQuestionRandom(kemu);
		}
		else  if(action.equals("getQuestionRandom")){
			//随机刷题得到题目
			Integer questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			String kemu = args.getString(2);
			// getQuestionRandom draws a new RANDOM() order over the kemu's _id range on each call,
			// independent of question_random.
			List<Question> list = getQuestionRandom(questionIndex,count,kemu);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else  if(action.equals("getFirstRandomQuestion")){
			//得到随机第一条题目
			String kemu = args.getString(0);
			int question_id = getFirstRandomQuestion(kemu);
			callbackContext.success(question_id);
		} 
		else  if(action.equals("getRandomQuestionIndex")){
			//得到随机题的当前序号
			int questionid = args.getInt(0);
			String kemu = args.getString(1);
			// A questionid of 0 skips the query and yields 1.
			int index = getRandomQuestionIndex(questionid,kemu);
			callbackContext.success(index);
		}
		else  if(action.equals("getQuestionByIndex")){
			//得到指定课目指定序号的题目
			String kemu = args.getString(0);
			int questionIndex = args.getInt(1);
			// questionIndex is 1-based; getQuestionByIndex turns it into offset questionIndex-1.
			Question question = getQuestionByIndex(kemu,questionIndex);
			String questionJson = CommonUtil.toJson(question);
			callbackContext.success(questionJson);
		}
		else  if(action.equals("delTagRandom")){
			//删除随机标签
			String key = args.getString(0);
			delTagRandom(key);
		}
		else if(action.equals("getQuestionMoni")){
			//生成模拟考试数据
			//题目抽取规则,科目一：100题，科目三：50题
			String kemu = args.getString(0);
			// Only the exact string kemu3 selects 50; any other kemu gets 100.
			int questionCount = 100;
			if(kemu.equals("kemu3") ){
				questionCount = 50;
			}
			List<Integer> chapters = getChapterByKemu(kemu);
			List<Question> list = getQuestionMoni(chapters,questionCount);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getQuestionKuaisu")){
			//生成快速做题数据(10题)
			String kemu = args.getString(0);
			
			List<Integer> chapters = getChapterByKemu(kemu);
			// Returns ten random questions from the kemu's chapters.
			List<Question> list = getQuestionKuaisu(chapters);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getQuestionWeizuo")){
			//生成未做数据
			String kemu = args.getString(0);
			int questionCount = 100;
			if(kemu.equals("kemu3") ){
				questionCount = 50;
			}
			List<Integer> chapters = getChapterByKemu(kemu);
			// Random pick of at most questionCount questions, leaving out every question id
			// present in yizuo.
			List<Question> list = getQuestionWeizuo(chapters,questionCount);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
			
		}
		
		else if(action.equals("addErr")){
			//添加做错的题
			int questionId = args.getInt(0);
			String kemu = args.getString(1);
			// addErrorQuestion ignores repeated adds for the same question and kemu.
			addErrorQuestion(questionId, kemu);
		}
		else if(action.equals("getErrorCount")){
			//得到做错题的数量
			String kemu = args.getString(0);
			List<Chapter> list = getErrorQuestionCount(kemu);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getErrQuestionByChapterId")){
			//返回做错的题
			int questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer chapterId = args.getInt(2);
			String kemu = args.getString(3);
			// chapterId 0 drops the chapter filter, so all wrong questions of the kemu are paged.
			List<Question> list = getErrQuestionByChapter(chapterId,questionIndex,count,kemu);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("addFavorite")){
			//收藏题目
			int questionId = args.getInt(0);
			addFavorite(questionId);
			callbackContext.success();
		}
		else if(action.equals("delFavorite")){
			int questionId = args.getInt(0);
			delFavorite(questionId);
			callbackContext.success();
		}
		else if(action.equals("getFavoriteCount")){
			String kemu = args.getString(0);
			List<Integer> chapterIds = getChapterByKemu(kemu);
			List<Chapter>  chapters = getFavoriteCount(chapterIds);
			String json = CommonUtil.toJson(chapters);
			callbackContext.success(json);
		}
		else if(action.equals("getFavoriteByChapterId")){
			int questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer chapterId = args.getInt(2);
			String kemu = args.getString(3);
			List<Integer> chapterIds;
			// 0 means the whole kemu: every chapter from t_exam_regular is searched.
			if(chapterId == 0){
				chapterIds = getChapterByKemu(kemu);
			}
			else{
				 chapterIds = new ArrayList<Integer>();
				 chapterIds.add(chapterId);
			}
			List<Question> list = getFavoriteByChapterId(questionIndex,count,chapterIds);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("delQuestion")){
			//删除题目
			int questionId = args.getInt(0);
			// Only the isdelete flag changes; reQuestion clears it again.
			delQuestionById(questionId);
			callbackContext.success();
		}
		else if(action.equals("reQuestion")){
			//恢复删除的题目
			int questionId = args.getInt(0);
			reQuestionById(questionId);
			callbackContext.success();
		}
		else if(action.equals("getIndexByDelQuestion")){
			//得到未被删除的题的序号
			int questionId = args.getInt(0);
			String kemu = args.getString(1);
			List<Integer> chapterIds = getChapterByKemu(kemu);
			// Returns 1 plus the count of non-deleted kemu questions walked up to questionId. A
			// questionId of 0 returns 1.
			int result = getIndexByDel(chapterIds,questionId);
			callbackContext.success(result);
		}
		else if(action.equals("getIndexByChapter")){
			//得到顺序刷题时未被删除的题的序号
			int questionId = args.getInt(0);
			int chapterId = args.getInt(1);
			List<Integer> chapterIds = new ArrayList<Integer>();
			chapterIds.add(chapterId);
			int result = getIndexByDel(chapterIds,questionId);
			callbackContext.success(result);
		}
		else if(action.equals("getNoDelQuestionById")){
			//得到指定_id及其之前最近一个未被删除的题目
			int questionId = args.getInt(0);
			// Null when no non-deleted question has an _id at or below questionId.
			Question question = getNoDelQuestionById(questionId);
			String json = CommonUtil.toJson(question);
			callbackContext.success(json);
		}
		else if(action.equals("getPaichuQuestion")){
			//返回指定科目已被删除的题
			int questionId = args.getInt(0);
			int count = args.getInt(1);
			String kemu = args.getString(2);
			List<Integer> chapterIds = getChapterByKemu(kemu);
			// questionId is passed on as the offset start here; it is not compared with any _id.
			List<Question> list = getPaichuQuestion(chapterIds,questionId,count);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("getPaichuQuestionCount")){
			//返回指定科目已被删除的题的数量
			String kemu = args.getString(0);
			List<Integer> chapterIds = getChapterByKemu(kemu);
			int result = getPaichuQuestionCount(chapterIds);
			callbackContext.success(result);
		}
		else if(action.equals("setExam")){
			String questionids = args.getString(0);
			int score = args.getInt(1);
			String yongshi = args.getString(2);
			int zongtishu = args.getInt(3);
			int errorNum = args.getInt(4);
			String keMu = args.getString(5);
			String jilu = args.getString(6);
			String answers = args.getString(7);
			// The callback fires right away, while a background thread started inside addExam
			// writes the rows.
			addExam(questionids,score,yongshi,zongtishu,errorNum,keMu,jilu,answers);
			callbackContext.success();
		}
		else if(action.equals("getExamView")){
			String kemu = args.getString(0);
			List<Exam> list = getExam(kemu);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("deleteExam")){
			//考试管理删除考试记录
			int examId = args.getInt(0);
			deleteExam(examId);
			callbackContext.success();
		}
		else if(action.equals("getExamDetail")){
			int examId = args.getInt(0);
			List<Question> list = getExamDetail(examId);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
		}
		else if(action.equals("updateRecord")){
			String kemu = args.getString(0);
			int result = args.getInt(1);
			int questionId = args.getInt(2);
			// Each question moves the record counters once. A later report for the same questionId
			// returns true with no change and no callback.
			if(existsRecord(questionId)){
				return methodExc;
			}
			// The tag is written before the counters move, so existsRecord sees it on the next
			// report.
			addRecordTag(questionId);
			updateRecord(kemu,result);
			callbackContext.success();
		}
		else if(action.equals("getRecord")){
			String kemu = args.getString(0);
			String recordStr = getRecord(kemu);
			// getRecord yields weizuo,error,success as a comma string, for example 80,5,15.
			String[] numbers = recordStr.split(",");
			//转换成Record
			Record record = new Record();
			double weizuo = Double.valueOf(numbers[0]);
			double error = Double.valueOf(numbers[1]);
			double success = Double.valueOf(numbers[2]);
			// With 80,5,15 the count is 100.
			int count = (int)(weizuo + error + success);
			record.setCount(count);
			record.setError((int)error);
			record.setSuccess((int)success);
			record.setWeizuo((int)weizuo);
			// Correct over answered: 15/20 in the example.
			record.setZhengque((int)success+"/"+(int)(error+success));
			record.setErrorScale(getRecordScale(error, count));
			record.setSuccessScale(getRecordScale(success, count));
			record.setWeizuoScale(getRecordScale(weizuo, count));
			// Each scale is the first value over the second as a percent: 5 over 100 gives 5.00%,
			// and 15 over 20 gives 75.00%. A zero divisor gives NaN%.
			record.setZhengqueScale(getRecordScale(success, (success+error)));
			String json = CommonUtil.toJson(record);
			callbackContext.success(json);
		}
		else if(action.equals("getGameQuestion")){
			String kemu = args.getString(0);
			List<Question> list = getGameQuestion(kemu);
			String json = CommonUtil.toJson(list);
			callbackContext.success(json);
			
		}
		else if(action.equals("getQuestionByTag")){
			int questionIndex = args.getInt(0);
			Integer count = args.getInt(1);
			Integer tagId = args.getInt(2);
			String kemu = args.getString(3);
			String question_id = args.getString(4);
			List<Question> questions = null;
			// Any failure is printed, questions stays null, and that null is what gets serialized
			// and sent.
			try {
				questions =	getQuestionByTag(questionIndex,count,tagId,kemu,question_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String json = CommonUtil.toJson(questions);
			callbackContext.success(json);
		}
		else if(action.equals("getIndexByTag")){
			String tagId = args.getString(0);
			String kemu = args.getString(1);
			Integer question_id = args.getInt(2);
			// Fallback sent when getIndexByTag throws.
			int index = 1;
			try {
				index = getIndexByTag(tagId,kemu,question_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callbackContext.success(index);
		}
		else if(action.equals("getZhuanTagById")){
			String key = args.getString(0);
			String question_id = getTagByZhuan(key);
			callbackContext.success(question_id);
		}
		else if(action.equals("setTagByZhuan")){
			String key = args.getString(0);
			Integer question_id = args.getInt(1);
			setTagByZhuan(key,question_id);
			callbackContext.success();
		}
		else if(action.equals("getFirstQuestionByTagId")){
			String tagId = args.getString(0);
			String kemu = args.getString(1);
			Integer result = getFirstQuestionByTagId(tagId,kemu);
			callbackContext.success(result);
		}
		else if(action.equals("getQuestionStatus")){
			String kemu = args.getString(0);
			Integer chapterId = args.getInt(1);
			List<Integer> tList = new ArrayList<Integer>();
			// chapterId 0 switches to a fixed chapter list: one list for kemu1, the other for any
			// other kemu.
			if(chapterId != 0){
				tList.add(chapterId);
			}
			else{
				if(kemu.equals("kemu1")){
					tList.add(121);
					tList.add(122);
					tList.add(123);
					tList.add(124);
				}
				else{
					tList.add(127);
					tList.add(128);
					tList.add(129);
					tList.add(130);
					tList.add(131);
					tList.add(132);
					tList.add(133);
				}
			}
			List<QuestionStatus> questions = null;
			try {
				questions = getQuestionStatusByChapter(tList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String json = CommonUtil.toJson(questions);
			callbackContext.success(json);
		}
		else if(action.equals("addYizuo")){
			Integer questionId = args.getInt(0);
			List<Integer> ids = new ArrayList<Integer>();
			ids.add(questionId);
			setYizuo(ids);
			callbackContext.success();
		}
		else if(action.equals("setTmpData")){
			String key = args.getString(0);
			String value = args.getString(1);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Deleting before inserting replaces any earlier value, leaving one row per key.
			db.execSQL("delete from dataTmp where key = ?", new String[]{key});
			db.execSQL("insert into dataTmp values(null, ?, ?)", new String[]{key, value});
			closeConn(db, null);
			callbackContext.success();
		}
		else if(action.equals("getTmpData")){
			String key = args.getString(0);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// An unknown key returns an empty string.
			String result = "";
			Cursor cursor = db.rawQuery("select value from dataTmp where key=?", new String[]{key});
			if(cursor.moveToNext()){
				result = cursor.getString(0);
			}
			closeConn(db, cursor);
			callbackContext.success(result);
		}
		else if(action.equals("getSpecialCount")){
			Integer tagId = args.getInt(0);
			String kemu = args.getString(1);
			Integer count = getSpecialCount(tagId, kemu);
			callbackContext.success(count);
		}
		else{
			// Unknown action name.
			methodExc = false;
		}
		return methodExc;
	}
	
	

	/**
	 * 得到指定章节下每道题的状态（-1：做错，1：已做，0：未做）
	 * @param chapters
	 * @return
	 */
	private List<QuestionStatus> getQuestionStatusByChapter(List<Integer> chapters) {
		// Builds one QuestionStatus per question in the chapters. A quesstionErr entry wins over
		// yizuo, so a question that is both done and wrong reports -1. Two more queries run per
		// question on the same open database. The chapter list must not be empty, since trimming
		// the trailing comma would otherwise remove the opening parenthesis.
		List<QuestionStatus> list = new ArrayList<QuestionStatus>();
		StringBuffer sbu = new StringBuffer();
		sbu.append("select _id from question where chapter_id in(");
		for (Integer chapter : chapters) {
			sbu.append(chapter).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		sbu.append(")");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), new String[] {});
		while (cursor.moveToNext()) {
			QuestionStatus questionStatus = new QuestionStatus();
			Integer id = cursor.getInt(0);
			questionStatus.setId(id);
			//查看错题
			Cursor cursor2 = db.rawQuery("select id from quesstionErr where questionId = " + id,
					new String[] {});
			if(cursor2.moveToFirst()){
				questionStatus.setStatus(-1);
			}
			else{
				//查看已做
				Cursor cursor3 = db.rawQuery("select id from yizuo where questionId="+id,new String[]{});
				if(cursor3.moveToFirst()){
					questionStatus.setStatus(1);
				}
				else{
					questionStatus.setStatus(0);
				}
				// Inside the loop only the inner cursors are closed; the outer db stays open until
				// the end.
				closeConn(null, cursor3);
			}
			closeConn(null, cursor2);
			list.add(questionStatus);
		}
		closeConn(db, cursor);
		return list;
	}
	/**
	 * Finds a t_tag row for the tag within the kemu's chapters and maps its question_id to the
	 * question's _id through the String overload of getQuestionById. Returns 0 when nothing
	 * matches or a query throws. There is no ORDER BY, so limit 1 takes whichever row SQLite
	 * yields first.
	 */
	private Integer getFirstQuestionByTagId(String tagId, String kemu) {
		List<Integer> tList = getChapterByKemu(kemu);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer();
		for (Integer i : tList) {
			sbu.append(i).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		try {
			Cursor cursor = db.rawQuery(
					"select question_id from t_tag where tag_id=? and chapter_id in (" + sbu.toString() + ") limit 1",
					new String[] {tagId});
			if (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("question_id"));
				// Closed before getQuestionById runs, because that method opens its own
				// connection.
				closeConn(db, cursor);
				return getQuestionById(id).get_id();
			}
			closeConn(db, cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 按key保存题目标签
	 * @param key
	 * @param question_id
	 */
	private void setTagByZhuan(String key, Integer question_id) {
		// Upsert keyed on the kemu column alone: the key is stored as kemu, so every row with that
		// kemu is updated, or one row is inserted when none exists.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from tag where kemu=?", new String[]{key});
		if(cursor.moveToFirst()){
			db.execSQL("update tag set question_id=? where kemu=?", new String[]{question_id + "",key});
		}
		else{
			db.execSQL("insert into tag(question_id, kemu) values(?,?)", new String[]{question_id + "",key});
		}
		closeConn(db, null);
	}

	/**
	 * 按key读取题目标签
	 * @param key
	 * @return
	 */
	private String getTagByZhuan(String key) {
		// Stays "0" when no row matches; question_id is returned as text.
		String result = "0";
		String str = "select * from tag where kemu=?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(str, new String[]{key});
		if(cursor.moveToFirst()){
			result = cursor.getString(cursor.getColumnIndex("question_id"));
		}
		closeConn(db, cursor);
		return result;
	}

	/**
	 * Walks the tagged questions of the kemu's fixed chapters in _id order, counting from 1 up to
	 * and including question_id. For example, matching _ids 5, 9 and 12 with question_id 9 count
	 * to 3 and stop at 12, so 3 is returned. A question_id of 0 returns 1 without a query.
	 */
	private int getIndexByTag(String tagId, String kemu, Integer question_id) {
		if(question_id != 0){
			int result = 1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sbu = new StringBuffer("select q._id from t_tag tt,question q where tt.question_id=q.question_id and tt.tag_id=? and tt.chapter_id in (");
			List<Integer> tList = new ArrayList<Integer>();
			if(kemu.equals("kemu1")){
				tList.add(121);
				tList.add(122);
				tList.add(123);
				tList.add(124);
			}
			else{
				tList.add(127);
				tList.add(128);
				tList.add(129);
				tList.add(130);
    			tList.add(131);
    			tList.add(132);
    			tList.add(133);
			}
			for (Integer i : tList) {
				sbu.append(i).append(",");
			}
			sbu.deleteCharAt(sbu.length() - 1);
			
			
			sbu.append(") order by q._id");
			Cursor cursor = db.rawQuery(sbu.toString(), new String[]{tagId});
			while(cursor.moveToNext()){
				int questionIdtmp = cursor.getInt(0);
				if(questionIdtmp <= question_id){
					result ++;
				}
				else{
					break;
				}
			}
			closeConn(db, cursor);
			return result;
		}
		return 1;
	}

	//得到科目专项题目数量
	private Integer getSpecialCount(Integer tagId, String kemu) {
		// Counts non-deleted questions carrying tagId in the kemu's fixed chapters. kemu1 picks
		// one chapter string; any other value picks the other.
		Integer count = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String chapter_id = "";
		if(kemu.equals("kemu1")){
			chapter_id = "121,122,123,124";
		}
		else{
			chapter_id = "127, 128, 129, 130, 131, 132, 133";
		}
		String sql = "select count(1) from t_tag tt, question q where tt.question_id=q.question_id and q.isdelete=0 and tt.tag_id = ? and tt.chapter_id in("+chapter_id+")";
		Cursor cursor = db.rawQuery(sql,new String[]{tagId+""});
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return count;
	}

	//专项练习返回题目
	private List<Question> getQuestionByTag(int questionIndex,
			int count, int tagId, String kemu, String question_id) {
		// Pages tagged, non-deleted questions whose _id is greater than question_id, sorted by
		// _id; questionIndex is the offset and count the page size. Each hit is reloaded through
		// the String getQuestionById, which matches on question_id, so one full row is fetched per
		// result.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Integer> tList = new ArrayList<Integer>();
		if(kemu.equals("kemu1")){
			tList.add(121);
			tList.add(122);
			tList.add(123);
			tList.add(124);
		}
		else{
			tList.add(127);
			tList.add(128);
			tList.add(129);
			tList.add(130);
			tList.add(131);
			tList.add(132);
			tList.add(133);
		}
		
		StringBuffer sbu = new StringBuffer("select tt.question_id from t_tag tt,question q where q.question_id=tt.question_id and q._id>? and q.isdelete=0 and tt.tag_id=? and tt.chapter_id in (");
		for (Integer i : tList) {
			sbu.append(i).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		
		
		sbu.append(") order by q._id limit ?, ?");
		// The bind values must follow the placeholder order: question_id for _id>?, the tag, then
		// offset and limit.
		Cursor cursor = db.rawQuery(sbu.toString(), new String[]{question_id, tagId+"",questionIndex+"",count+""});
		List<Question> list = new ArrayList<Question>();
		while(cursor.moveToNext()){
			String id = cursor.getString(cursor.getColumnIndex("question_id"));
			list.add(getQuestionById(id));
		}
		closeConn(db, cursor);
		return list;
	}
	
	/**
	 * Looks up by the question_id column, unlike the int overload, which matches _id. Returns null
	 * when no row matches; the finally block closes db and cursor on both paths.
	 */
	private Question getQuestionById(String id){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from question where question_id=?", new String[] {id + ""});
		try {
			if(!cursor.moveToFirst()){
				return null;
			}
			return db2Model(cursor);
		} finally{
			closeConn(db, cursor);
		}
	}

	/**
	 * Returns ten random questions from an _id range chosen by kemu, with the lower bound
	 * exclusive and the upper inclusive. kemu1 takes one range and any other kemu the other.
	 */
	private List<Question> getGameQuestion(String kemu) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String param[] = null;
		if(kemu.equals("kemu1")){
			param = new String[]{"17649","18621"};
		}
		else{
			param = new String[]{"18622","19546"};
		}
		Cursor cursor = db.rawQuery("select * from question where _id>? and _id <=? order by random() limit 0, 10", param);
		List<Question> list = new ArrayList<Question>();
		while(cursor.moveToNext()){
			list.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 判断是否已经记录
	 * @param questionId
	 * @return
	 */
	private boolean existsRecord(int questionId) {
		// True when record_tag has any row for the question.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from record_tag where questionId = ?", new String[]{questionId+""});
		boolean result = cursor.moveToFirst();
		closeConn(db, cursor);
		return result;
	}

	/**
	 * 第一次进入考试记录打标签
	 * @param questionId
	 */
	private void addRecordTag(int questionId) {
		// The execute branch calls this only after existsRecord returns false.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into record_tag values(null, ?)", new String[]{questionId+""});
		closeConn(db, null);
	}

	/**
	 * Returns weizuo,error,success from the kemu's record row, or an empty string when the kemu
	 * has no row.
	 */
	private String getRecord(String kemu) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from record where kemu = ?", new String[]{kemu});
		StringBuffer sbu = new StringBuffer();
		if(cursor.moveToFirst()){
			sbu.append(cursor.getInt(cursor.getColumnIndex("weizuo"))+",");
			sbu.append(cursor.getInt(cursor.getColumnIndex("error"))+",");
			sbu.append(cursor.getInt(cursor.getColumnIndex("success")));
		}
		closeConn(db, cursor);
		return sbu.toString();
	}

	/**
	 * A result of 1 moves one from weizuo to success; any other value moves one to error. The sum
	 * of the three counters stays the same.
	 */
	private void updateRecord(String kemu, int result) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql;
		if(result == 1){
			sql ="update record set weizuo=weizuo-1, success=success+1 where kemu=?";
		}
		else{
			sql ="update record set weizuo=weizuo-1, error=error+1 where kemu=?";
		}
		db.execSQL(sql, new String[]{kemu});
		closeConn(db, null);
	}
	/**
	 * Rebuilds an exam's questions in examDetail's row order, loading each by _id and attaching
	 * the stored isok flag and chosen result.
	 */
	private List<Question> getExamDetail(int examId) {
		List<Question> list = new ArrayList<Question>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select isok,questionId,result from examDetail where examId=?", new String[]{"" +examId});
		while(cursor.moveToNext()){
			int questionId = cursor.getInt(cursor.getColumnIndex("questionId"));
			int isok  = cursor.getInt(cursor.getColumnIndex("isok"));
			String result  = cursor.getString(cursor.getColumnIndex("result"));
			Question question = getQuestionById(questionId);
			question.setIsok(isok);
			question.setResult(result);
			list.add(question);
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 考试管理删除考试记录
	 * @param examId
	 */
	private void deleteExam(int examId) {
		// Removes both the exam row and all of its examDetail rows.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from exam where id = ?", new String[]{examId+""});
		db.execSQL("delete from examDetail where examId = ?", new String[]{examId+""});
		closeConn(db, null);
	}

	/**
	 * Returns every exam of the kemu as stored. The kemu argument is copied into each Exam rather
	 * than read from the row.
	 */
	public List<Exam> getExam(String kemu) {
		List<Exam> list = new ArrayList<Exam>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from Exam where kemu = ?", new String[]{kemu});
		while(cursor.moveToNext()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int score  = cursor.getInt(cursor.getColumnIndex("score"));
			String time  = cursor.getString(cursor.getColumnIndex("time"));
			String yongshi  = cursor.getString(cursor.getColumnIndex("yongshi"));
			int zongtishu  = cursor.getInt(cursor.getColumnIndex("zongtishu"));
			String errorNum  = cursor.getString(cursor.getColumnIndex("errorNum"));
			Exam exam = new Exam(id, score, time, yongshi, zongtishu, errorNum,kemu);
			list.add(exam);
		}
		closeConn(db, cursor);
		return list;
	}
	
	
	/***
	 * 模拟考试提交
	 * @param questionids
	 * @param score
	 * @param yongshi
	 * @param zongtishu
	 * @param errorNum
	 * @param kemu
	 * @param jilu
	 * @param answers
	 */
	@SuppressLint("SimpleDateFormat")private void addExam(final String questionids,final int score,final String yongshi,final int zongtishu,final int errorNum,final String kemu,final String jilu,final String answers){
		// The new exam row takes the next id after the current largest one; every examDetail row of
		// this submission is stamped with it.
		final int examId = getExamPrimaryKey() + 1;
		// String.split drops trailing empty parts. jilu and answers must split into at least as
		// many parts as questionids, because index i is read from all three inside the thread.
		final String[] ids = questionids.split(",");
		final String[] isoks = jilu.split(",");
		final String[] ans = answers.split(",");
		// The insert runs on its own thread, so the caller's success callback can fire before the
		// exam and detail rows are written. It opens its own connection, which the other actions
		// do not close when they close the helper's database.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(DBHelper.DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
				String sql ="insert into exam values(null,?,?,?,?,?,?)";
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				db.execSQL(sql, new String[]{score+"",format.format(new Date()),yongshi,zongtishu+"",errorNum+"",kemu});
				// The detail rows share this connection, and each carries the examId computed
				// before the thread started.
				for(int i = 0;i <ids.length ; i++){
					addExamQuestion(examId,ids[i],isoks[i],ans[i],db);
				}
				closeConn(db, null);
			}
		}).start();
	}
	
	/**
	 * Uses the caller's connection and does not close it; addExam closes it after the loop.
	 */
	private void addExamQuestion(int examId,String questionId,String isok,String result,SQLiteDatabase db){
		db.execSQL("insert into examDetail values(null,?,?,?,?)", new String[]{examId+"",questionId,isok,result});
	}
	
	/**
	 * Returns the largest exam id, or 0 on an empty table, so the first exam gets id 1 from
	 * addExam.
	 */
	private int getExamPrimaryKey(){
		int result = 0;
		SQLiteDatabase db =  dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id from exam order by id desc limit 1", null);
		if(cursor.moveToFirst()){
			result = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return result;
	}
	
	
	/**
	 * 返回指定章节(科目)，已被删除的题数量
	 * @param chapters
	 * @return
	 */
	private int getPaichuQuestionCount(List<Integer> chapters){
		// Counts soft-deleted questions (isdelete=1) in the given chapters, read through the alias
		// c.
		int count=0;
		StringBuffer sbu = new StringBuffer();
		sbu.append("select count(*) c from question where isdelete=1 and chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("c"));
		}
		closeConn(db, cursor);
		return count;
	}
	
	/**
	 * 返回指定章节(科目)已被删除的题
	 * @param chapterIds
	 * @return
	 */
	private List<Question> getPaichuQuestion(List<Integer> chapterIds,int start,int limit) {
		// Pages soft-deleted questions with start as the offset and limit as the page size. There
		// is no ORDER BY, so rows come in SQLite's order.
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where isdelete = 1 and chapter_id in (");
		for (Integer id : chapterIds) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		sbu.append(" limit ?,?");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), new String[] { start + "",
				limit + "" });
		List<Question> list = new ArrayList<Question>();
		while (cursor.moveToNext()) {
			list.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 得到指定_id及其之前最近一条未被删除的题目
	 * @param questionId
	 * @return
	 */
	private Question getNoDelQuestionById(int questionId) {
		Question question = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Ordering by -_id sorts descending, so limit 1 yields the largest kept _id at or below
		// questionId. For example, if 50 is deleted and 49 is kept, questionId 50 returns 49.
		Cursor cursor = db.rawQuery("select * from question where isdelete=0 and _id<=? order by -_id limit 1", new String[]{questionId+""});
		if(cursor.moveToFirst()){
			question = db2Model(cursor);
		}
		closeConn(db, cursor);
		return question;
	}

	/**
	 * 得到未被删除的题的序号
	 * @param questionId
	 * @return
	 */
	private int getIndexByDel(List<Integer> chapterIds,int questionId) {
		// Walks the non-deleted rows of the chapters, starting from 1, and counts those with _id
		// at or below questionId until the first larger one. Rows come back without ORDER BY. For
		// example, _ids 3, 4 and 8 with questionId 4 give 3.
		if(questionId != 0){
			int result = 1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			StringBuffer sbu = new StringBuffer("select _id from question where isdelete=0 and chapter_id in (");
			for (Integer id : chapterIds) {
				sbu.append(id+",");
			}
			sbu.deleteCharAt(sbu.length()-1);
			sbu.append(")");
			Cursor cursor = db.rawQuery(sbu.toString(), null);
			while(cursor.moveToNext()){
				int tmpId = cursor.getInt(0);
				if(tmpId <= questionId){
					result++;
				}
				else{
					break;
				}
			}
			closeConn(db, cursor);
			return result;
		}
		return 1;
	}

	/**
	 * 将指定Id的题设置为恢复状态
	 * @param questionId
	 */
	private void reQuestionById(Integer questionId) {
		// Clears isdelete so the reads that filter on isdelete=0 see the question again.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update question set isdelete=0 where _id=" + questionId);
		closeConn(db, null);
	}

	/**
	 * 将指定Id的题设置为删除状态
	 * @param questionId
	 */
	private void delQuestionById(Integer questionId) {
		// Sets isdelete so the counts, pages and indexes that filter on isdelete=0 skip the
		// question; the row itself stays.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update question set isdelete=1 where _id=" + questionId);
		closeConn(db, null);
	}

	/**
	 * 得到收藏题库
	 * @param questionIndex
	 * @param count
	 * @param chapterIds
	 * @return
	 */
	private List<Question> getFavoriteByChapterId(int questionIndex,
			int count, List<Integer> chapterIds) {
		// Pages favorited, non-deleted questions; questionIndex is the offset and count the page
		// size.
		List<Question> list = new ArrayList<Question>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer("select * from question where isfavorite=1 and isDelete=0 and chapter_id in(");
		for (Integer id : chapterIds) {
			sbu.append(id+",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(") limit ?, ?");
		Cursor cursor = db.rawQuery(sbu.toString(), new String[]{questionIndex+"",count+""});
		while(cursor.moveToNext()){
			list.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 收藏题中 查看各章节的题目数量
	 * @param chapterIds
	 * @return
	 */
	private List<Chapter> getFavoriteCount(List<Integer> chapterIds) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Chapter> chapters = new ArrayList<Chapter>();
		// The first entry, with id 0, totals the favorites across all chapters. A per-chapter
		// entry follows for each chapter, with getChapterById's total count replaced by its
		// favorite count.
		Chapter allChapter = new Chapter();
		allChapter.setId(0);
		allChapter.setTitle("所有收藏的题目");
		int count = 0;
		StringBuffer sbu = new StringBuffer("select count(*) from question where isfavorite=1 and isDelete=0 and chapter_id in(");
		for (Integer id : chapterIds) {
			sbu.append(id+",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		allChapter.setCount(count);
		chapters.add(allChapter);
		for (Integer chapterId : chapterIds) {
			Chapter chapter = getChapterById(chapterId);
			count = getFavoriteChapterCount(chapterId);
			chapter.setCount(count);
			chapters.add(chapter);
		}
		closeConn(db, cursor);
		return chapters;
	}
	
	/**
	 * Favorites in one chapter, excluding deleted questions.
	 */
	private int getFavoriteChapterCount(Integer chapterId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from question where isfavorite=1 and chapter_id=? and isDelete=0", new String[]{chapterId+""});
		int count = 0;
		if(cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return count;
	}

	/**
	 * 取消收藏题目
	 * @param questionId
	 */
	private void delFavorite(int questionId) {
		// Matches on _id, so an unknown id changes no row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update question set isfavorite=0 where _id=?", new String[]{questionId+""});
		closeConn(db, null);
	}

	/**
	 * 添加收藏题目
	 * @param questionId
	 */
	private void addFavorite(int questionId) {
		// Sets the flag that getFavoriteCount and getFavoriteByChapterId read.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update question set isfavorite=1 where _id=?", new String[]{questionId+""});
		closeConn(db, null);
	}
	
	/**
	 * 保存已做记录
	 * @param ids
	 */
	private void setYizuo(List<Integer> ids) {
		// Builds one multi-row insert: ids [7, 9] become insert into yizuo
		// values(null,7),(null,9). The list must hold at least one id, and nothing here checks for
		// ids already in yizuo.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sbu = new StringBuffer();
		sbu.append("insert into yizuo values");
		for (Integer questionId : ids) {
			sbu.append("(null," + questionId + "),");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		db.execSQL(sbu.toString());
		closeConn(db, null);
	}

	/**
	 * 生成未做数据
	 * @param chapters
	 * @param max
	 * @return
	 */
	private List<Question> getQuestionWeizuo(List<Integer> chapters,int max) {
		// Random pick of up to max questions in the chapters whose _id has no yizuo row.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		sbu.append(")");
		sbu.append(" and (_id) not in (select questionId from yizuo)");
		sbu.append(" order by random() limit " + max);
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		List<Question> list = new ArrayList<Question>();
		while (cursor.moveToNext()) {
			Question question = db2Model(cursor);
			list.add(question);
		}
		closeConn(db, cursor);
		return list;
	}
	
	/**
	 * Empties yizuo, so getQuestionWeizuo can pick every question again.
	 */
	private void deleteYizuo() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from yizuo");
		closeConn(db, null);
	}

	/**
	 * 快速做题
	 * @param chapters
	 * @return
	 */
	private List<Question> getQuestionKuaisu(List<Integer> chapters) {
		// Returns ten questions in random order from the chapters.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		sbu.append(")");
		sbu.append(" order by random() limit 10");
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		List<Question> list = new ArrayList<Question>();
		while (cursor.moveToNext()) {
			Question question = db2Model(cursor);
			list.add(question);
		}
		closeConn(db, cursor);
		return list;
	}
	
	/**
	 * 得到做错的题目
	 * @param chapterId
	 * @param start
	 * @param max
	 * @param kemu
	 * @return
	 */
	private List<Question> getErrQuestionByChapter(Integer chapterId,int start,int max,String kemu) {
		// Parameters are collected in placeholder order. chapterId 0 binds kemu, start and max,
		// while chapterId 12 binds kemu, 12, start and max. Each hit is then loaded by _id.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer();
		List<String> params = new ArrayList<String>();
		sbu.append("select qe.questionId from quesstionErr qe, question q where qe.kemu=? and qe.questionId=q._id and q.isDelete=0");
		params.add(kemu);
		if(chapterId != 0){
			sbu.append(" and q.chapter_id=?");
			params.add(chapterId+"");
		}
		sbu.append(" limit ?,?");
		params.add(start+"");
		params.add(max+"");
		String[] param = new String[params.size()];
		for(int i = 0; i < param.length; i++){
			param[i] = params.get(i);
		}
		List<Question> list = new ArrayList<Question>();
		Cursor cursor = db.rawQuery(sbu.toString(), param);
		while(cursor.moveToNext()){
			int questionId = cursor.getInt(0);
			list.add(getQuestionById(questionId));
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 查看做错题数量
	 * @param kemu
	 * @return
	 */
	private List<Chapter> getErrorQuestionCount(String kemu) {
		// The first entry, with id 0, counts the wrong, non-deleted questions of the kemu. It is
		// always present because count() yields a row. One entry per kemu chapter follows from
		// getChapterErrCount.
		List<Integer> list = getChapterByKemu(kemu);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Chapter> chapters = new ArrayList<Chapter>();
		Cursor cursor = db.rawQuery("select count(e.id) from quesstionErr e, question q where e.kemu=? and q._id=e.questionId and q.isDelete=0", new String[]{kemu});
		if(cursor.moveToFirst()){
			int result = cursor.getInt(0);
			Chapter chapter = new Chapter();
			chapter.setId(0);
			chapter.setTitle("所有做错的题");
			chapter.setCount(result);
			chapters.add(chapter);
		}
		for (Integer id : list) {
			chapters.add(getChapterErrCount(kemu,id));
		}
		closeConn(db, cursor);
		return chapters;
	}
	
	/**
	 * Starts from getChapterById, whose count is the chapter's total, and overwrites it with the
	 * number of wrong, non-deleted questions for the kemu. count(*) always yields a row, so the
	 * overwrite always happens.
	 */
	private Chapter getChapterErrCount(String kemu,int chapterId){
		Chapter chapter = getChapterById(chapterId);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from quesstionErr qe, question q where qe.kemu=? and qe.questionId=q._id and q.chapter_id=? and q.isDelete=0", new String[]{kemu,chapterId+""});
		if(cursor.moveToFirst()){
			int c = cursor.getInt(0);
			chapter.setCount(c);
		}
		closeConn(db, cursor);
		return chapter;
	}
	

	/**
	 * 添加做错的题
	 * @param questionId
	 * @param kemu
	 */
	private void addErrorQuestion(int questionId, String kemu) {
		// Inserts only when isErrorQuestion is false, keeping one row per question and kemu.
		if (!isErrorQuestion(questionId, kemu)) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("insert into quesstionErr values(null, ?, ?)",
					new String[] { questionId + "", kemu });
			closeConn(db, null);
		}
	}

	/**
	 * True only when the count is exactly 1.
	 */
	private boolean isErrorQuestion(int questionId, String kemu) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select count(*) from quesstionErr where questionId=? and kemu=?",
				new String[] { questionId + "", kemu });
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return result == 1;
	}
	

	/**
	 * 生成模拟考试数据
	 * @param chapters
	 * @param max
	 * @return
	 */
	private List<Question> getQuestionMoni(List<Integer> chapters,int max) {
		// Random questions from the chapters, at most max of them.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length() - 1);
		sbu.append(")");
		sbu.append(" order by random() limit " + max);
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		List<Question> list = new ArrayList<Question>();
		while (cursor.moveToNext()) {
			Question question = db2Model(cursor);
			list.add(question);
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * Removes the kemu's random progress row, so getTagRandom returns 0 afterwards.
	 */
	private void delTagRandom(String kemu) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tag where chapterid='random' and kemu=?",new String[]{kemu});
		closeConn(db, null);
	}


	/**
	 * Fetches one row at offset questionIndex-1 of a fresh RANDOM() order over the kemu's _id
	 * range and returns the last element of that list.
	 */
	private Question getQuestionByIndex(String kemu, int questionIndex) {
		List<Question> questions = getQuestionRandom(questionIndex-1, 1, kemu);
		return questions.get(questions.size()-1);
	}

	/**
	 * 得到随机标签
	 * @param kemu
	 * @return
	 */
	private int getTagRandom(String kemu) {
		// Returns 0 when the kemu has no random row.
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select question_id from tag where chapterid='random' and kemu=?", new String[]{kemu});
		if(cursor.moveToFirst()){
			result = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return result;
	}
	
	/**
	 * 设置随机标签
	 * @param kemu
	 * @param questionIndex
	 */
	private void setTagRandom(String kemu, int questionIndex) {
		// Values above 10000 wrap to 1: 10001 is stored as 1, while 10000 is kept as it is.
		if(questionIndex > 10000){
			questionIndex = 1;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Upsert on the kemu's row whose chapterid is 'random'.
		Cursor cursor = db.rawQuery("select * from tag where chapterid='random' and kemu=?", new String[]{kemu});
		if(cursor.moveToFirst()){
			db.execSQL("update tag set question_id=? where kemu=? and chapterid='random'", new String[]{questionIndex+"",kemu});
		}
		else{
			db.execSQL("insert into tag(chapterid,kemu,question_id) values(?,?,?)", new String[]{"random",kemu,questionIndex+""});
		}
		closeConn(db, null);
		
	}


	/**
	 * Walks the shuffled order, counting from 1, up to and including the given questionId, so the
	 * result is the position after it. A questionId of 0 returns 1 without querying.
	 */
	private int getRandomQuestionIndex(int questionId,String kemu) {
		if(questionId != 0){
			int result = 1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select questionId from question_random qr,question q where kemu=? and qr.questionId=q._id and q.isdelete=0 order by random_index", new String[]{kemu});
			while(cursor.moveToNext()){
				int tmpId = cursor.getInt(0);
				result ++;
				if(tmpId == questionId){
					break;
				}
			}
			closeConn(db, cursor);
			return result;
		}
		return 1;
	}
	
	/**
	 * 得到随机第一条题目
	 * @param kemu
	 * @return
	 */
	private int getFirstRandomQuestion(String kemu) {
		// Returns the questionId with the lowest random_index for the kemu, or 0 when there is
		// none. Deleted questions are not filtered here.
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select questionId from question_random where kemu=? order by random_index limit 1", new String[]{kemu});
		if(cursor.moveToFirst()){
			result = cursor.getInt(0);
		}
		closeConn(db, cursor);
		return result;
	}
	
	/**
	 * Returns the smallest _id in the chapter, or 0 when the chapter has no questions.
	 */
	private int getFirstQuestionById(int chapterId){
		int firstId = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from question where chapter_id=? order by _id", new String[]{chapterId+""});
		if(cursor.moveToFirst()){
			firstId = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		closeConn(db, cursor);
		return firstId;
	}
	
	/**
	 * 按章节保存标签
	 * @param chapter
	 * @param questionIndex
	 */
	private void setTagByChapter(String chapter, int questionIndex) {
		// Upsert on chapterid. On insert the row's kemu stays null, so getTagByKemu never reads
		// it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from tag where chapterid=?", new String[]{chapter});
		if(cursor.moveToFirst()){
			db.execSQL("update tag set question_id=? where chapterid=?", new String[]{questionIndex+"",chapter});
		}
		else{
			db.execSQL("insert into tag(chapterid,question_id) values(?,?)", new String[]{chapter,questionIndex+""});
		}
		closeConn(db, null);
	}
	
	/**
	 * Matches only rows whose chapterid is null, so the kemu's 'random' row is left alone.
	 */
	private void setTagByKemu(String kemu, int questionIndex) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from tag where kemu=? and chapterid is null", new String[]{kemu});
		if(cursor.moveToFirst()){
			db.execSQL("update tag set question_id=? where kemu=? and chapterid is null", new String[]{questionIndex+"",kemu});
		}
		else{
			db.execSQL("insert into tag(kemu,question_id) values(?,?)", new String[]{kemu,questionIndex+""});
		}
		closeConn(db, null);
	}
	

	/**
	 * Reads the per-kemu progress row (null chapterid) that setTagByKemu writes. Returns 0 when none
	 * exists.
	 */
	public int getTagByKemu(String kemu){
		int result = 0;
		String str = "select * from tag where kemu=? and chapterid is null";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(str, new String[]{kemu});
		if(cursor.moveToFirst()){
			result = cursor.getInt(cursor.getColumnIndex("question_id"));
		}
		closeConn(db, cursor);
		return result;
	}
	
	/**
	 * Reads the row setTagByChapter writes, matching chapterid against the id as text; returns 0
	 * when absent.
	 */
	public int getTagById(int chapterId){
		int result = 0;
		String str = "select * from tag where chapterid=?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(str, new String[]{chapterId+""});
		if(cursor.moveToFirst()){
			result = cursor.getInt(cursor.getColumnIndex("question_id"));
		}
		closeConn(db, cursor);
		return result;
	}
	
	
	/**
	 * 获取题目数量
	 * @param chapters
	 * @return
	 */
	private int getQuestionCount(List<Integer> chapters){
		// Counts the non-deleted questions in the chapters; getChapterById and several actions
		// rely on it.
		int count=0;
		StringBuffer sbu = new StringBuffer();
		sbu.append("select count(*) c from question where isdelete=0 and chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), null);
		if(cursor.moveToFirst()){
			count = cursor.getInt(cursor.getColumnIndex("c"));
		}
		closeConn(db, cursor);
		return count;
	}
	
	//得到指定章节的题目
	private List<Question> getQuestionByChapter(List<Integer> chapters,int start,int limit) {
		// Pages all questions in the chapters, deleted ones included, with start as the offset and
		// limit as the page size.
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		sbu.append(" limit ?,?");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), new String[]{start+"",limit+""});
		List<Question> list = new ArrayList<Question>();
		while(cursor.moveToNext()){
			list.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return list;
	}
	
	/**
	 * 随机刷题返回题目
	 * @param start
	 * @param limit
	 * @param kemu
	 * @return
	 */
	private List<Question> getQuestionRandom(int start,int limit,String kemu) {
		// Splits the question table at a fixed _id: kemu1 takes rows at or below it, any other
		// kemu takes rows above it. start and limit are concatenated as numbers, and each call
		// uses a new RANDOM() order.
		List<Question> questions = new ArrayList<Question>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from question where ";
		if(kemu.equals("kemu1")){
			sql +="_id <= 18621";
		}
		else{
			sql +="_id > 18621";
		}
		sql += " order by RANDOM() limit "+start+", "+limit;
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			questions.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return questions;
	}
	
	//得到指定章节的未删除题目
	private List<Question> getQuestionByChapter(List<Integer> chapters,int start,int limit,int questionId) {
		// questionId binds the _id lower bound; start and limit bind the offset and page size.
		StringBuffer sbu = new StringBuffer();
		sbu.append("select * from question where question._id > ? and isdelete=0 and chapter_id in (");
		for (Integer id : chapters) {
			sbu.append(id).append(",");
		}
		sbu.deleteCharAt(sbu.length()-1);
		sbu.append(")");
		sbu.append(" limit ?,?");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sbu.toString(), new String[]{questionId+"",start+"",limit+""});
		List<Question> list = new ArrayList<Question>();
		while(cursor.moveToNext()){
			list.add(db2Model(cursor));
		}
		closeConn(db, cursor);
		return list;
	}

	/**
	 * 科目下所有节的id
	 * @param kemu
	 * @return
	 */
	private List<Integer> getChapterByKemu(String kemu){
		// Returns the chapter ids listed in t_exam_regular for the course, in ascending order; an
		// unknown kemu gives an empty list.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select chapter_id from t_exam_regular where course=? order by chapter_id", new String[]{kemu});
		List<Integer> list = new ArrayList<Integer>();
		while(cursor.moveToNext()){
			int chapter_id = cursor.getInt(cursor.getColumnIndex("chapter_id"));
			list.add(chapter_id);
		}
		closeConn(db, cursor);
		return list;
	}
	
/**
 * 数据库字段转换为Question
 * @param cursor
 * @return
 */
	private Question db2Model(Cursor cursor){
		// Maps the cursor's current row to a Question without moving it, so callers position the
		// cursor first.
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		int question_id = cursor.getInt(cursor.getColumnIndex("question_id"));
		int media_type = cursor.getInt(cursor.getColumnIndex("media_type"));
		int chapter_id = cursor.getInt(cursor.getColumnIndex("chapter_id"));
		String label = cursor.getString(cursor.getColumnIndex("label"));
		String ques = cursor.getString(cursor.getColumnIndex("question"));
		byte[] media_content = cursor.getBlob(cursor.getColumnIndex("media_content"));
		int media_width = cursor.getInt(cursor.getColumnIndex("media_width"));
		int media_height = cursor.getInt(cursor.getColumnIndex("media_height"));
		int answer = cursor.getInt(cursor.getColumnIndex("answer"));
		String option_a = cursor.getString(cursor.getColumnIndex("option_a"));
		String option_b = cursor.getString(cursor.getColumnIndex("option_b"));
		String option_c = cursor.getString(cursor.getColumnIndex("option_c"));
		String option_d = cursor.getString(cursor.getColumnIndex("option_d"));
		String explain = cursor.getString(cursor.getColumnIndex("explain"));
		int difficulty = cursor.getInt(cursor.getColumnIndex("difficulty"));
		int option_type = cursor.getInt(cursor.getColumnIndex("option_type"));
		int isfavorite = cursor.getInt(cursor.getColumnIndex("isfavorite"));
		int isdelete = cursor.getInt(cursor.getColumnIndex("isdelete"));
		// For media types 1 and 2, a separate thread writes the blob to a file named by _id. The
		// Question gets null instead of the bytes, so the blob never goes into the JSON.
		if(media_type==1 || media_type==2){
			final Integer mediaId = _id;
			final byte[] mediaBytes = media_content;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						setImage2Native(mediaId, mediaBytes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
		Question result = new Question(_id, question_id, media_type, chapter_id, label, ques, null, 
				media_width, media_height, answer, option_a, option_b, 
				option_c, option_d, explain, difficulty, option_type);
		result.setIsfavorite(isfavorite);
		result.setIsdelete(isdelete);
		return result;
	}

	/**
	 * Writes the bytes only when no file exists for the id, so the first write for an _id stays in
	 * place.
	 */
	private void setImage2Native(int id, byte[] buf) throws Exception {
		String path = "/data/data/com.tallezo.jk/images/"+id;
		File basePath = new File("/data/data/com.tallezo.jk/images");
		if(!basePath.exists()){
			basePath.mkdirs();
		}
		File file = new File(path);
		if(!file.exists()){
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buf, 0, buf.length);
			fos.close();
		}
	}
	
	/**
	 * 按ID查询
	 * @param questionId
	 * @return
	 */
	private Question getQuestionById(int questionId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from question where _id=?", new String[] {questionId + ""});
		try {
			if(!cursor.moveToFirst()){
				return null;
			}
			return db2Model(cursor);
		} finally{
			closeConn(db, cursor);
		}
		
	}
	/**
	 * 根据id获取章节信息
	 * @param id
	 * @return
	 */
	private Chapter getChapterById(int id) {
		// The title is set only when t_chapter has the row. The count is always the total of
		// non-deleted questions.
		Chapter chapter = new Chapter();
		chapter.setId(id);
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_chapter where _id=?",
				new String[] { id + "" });
		if (cursor.moveToFirst()) {
			chapter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		}
		List<Integer> list = new ArrayList<Integer>();
		list.add(id);
		chapter.setCount(getQuestionCount(list));
		closeConn(db, cursor);
		return chapter;
	}
	/**
	 * 生成随机考试数据
	 */
	private void setQuestionRandom(String kemu){
		// Each row gets a random_index drawn independently from 0 to count-1, so values can
		// repeat; three rows might get 2, 0 and 2. The generator is seeded from the current time.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from question_random where kemu=?", new String[]{kemu});
		List<Integer> idList = new ArrayList<Integer>();
		while(cursor.moveToNext()){
			idList.add(cursor.getInt(cursor.getColumnIndex("questionId")));
		}
		int count = idList.size();
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < count; i++) {
			int randomNum = random.nextInt(count);
			db.execSQL("update question_random set random_index = ? where questionId = ?", new String[]{randomNum+"","" + idList.get(i)});
		}
		closeConn(db, cursor);
	}
	
	/**
	 * Accepts null for either argument. Closes the database before the cursor and skips anything
	 * already closed.
	 */
	private void closeConn(SQLiteDatabase db,Cursor cursor){
		if(db != null && db.isOpen()){
			db.close();
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	/**
	 * Returns num1/num2 times 100 with two decimals and a percent sign, so 1 and 3 give 33.33%.
	 * The decimal separator follows the default locale.
	 */
	@SuppressLint("DefaultLocale")
	private String getRecordScale(double num1,double num2){
		double d = (num1/num2) * 100;
		String result = String.format("%.2f", d);
		return result+"%";
	}
}
