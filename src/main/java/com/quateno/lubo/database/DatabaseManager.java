/*
 * Opens the app's greenDAO database on first use and hands out its DAOs and query builders through
 * static methods. Every accessor goes through getSession, which calls initDatabase the first time
 * and whenever the session is still null. initDatabase builds the helper, the writable database,
 * the DaoMaster and the session in that order, and stores them in shared static fields. The
 * remaining methods are one-line wrappers that update, insert or start a query on one table's DAO.
 */
package com.quateno.lubo.database;

import android.database.sqlite.SQLiteDatabase;

import com.quateno.dao.AnswerDao;
import com.quateno.dao.ChapterDao;
import com.quateno.dao.CourseDao;
import com.quateno.dao.DaoMaster;
import com.quateno.dao.DaoSession;
import com.quateno.dao.DownloadInfoDao;
import com.quateno.dao.InformationDao;
import com.quateno.dao.MyCourseDao;
import com.quateno.dao.NewsDao;
import com.quateno.dao.OpenCourseDao;
import com.quateno.dao.QuestionChapterDao;
import com.quateno.dao.QuestionDao;
import com.quateno.dao.QuestionSectionDao;
import com.quateno.dao.RecordPlayTimeDao;
import com.quateno.dao.SectionDao;
import com.quateno.lubo.MyApplication;
import com.quateno.lubo.bean.Answer;
import com.quateno.lubo.bean.Course;
import com.quateno.lubo.bean.DownloadInfo;
import com.quateno.lubo.bean.Information;
import com.quateno.lubo.bean.MyCourse;
import com.quateno.lubo.bean.News;
import com.quateno.lubo.bean.OpenCourse;
import com.quateno.lubo.bean.Question;
import com.quateno.lubo.bean.QuestionSection;
import com.quateno.lubo.bean.RecordPlayTime;
import com.quateno.lubo.bean.Section;

import org.greenrobot.greendao.query.QueryBuilder;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static SQLiteDatabase database;
    private static DbHelper dbHelper;

    /**
     * The instance field serves only as a first-call marker. If initDatabase throws before
     * daoSession is set, instance is already non-null, so the second check retries opening the
     * database on the next call.
     */
    public static DaoSession getSession() {
        if (instance == null) {
            instance = new DatabaseManager();
            initDatabase();
        }
        if (daoSession == null) initDatabase();
        return daoSession;
    }

    public static ChapterDao chapterDao() {
        return getSession().getChapterDao();
    }

    public static RecordPlayTimeDao recordPlayTimeDao() {
        return getSession().getRecordPlayTimeDao();
    }

    /**
     * Each call returns a new query builder, so conditions added by one caller do not carry over
     * to another.
     */
    public static QueryBuilder<RecordPlayTime> recordPlayTimeQuery() {
            return recordPlayTimeDao().queryBuilder();
    }

    /**
     * greenDAO matches the row by the entity's key and writes all of its columns.
     */
    public static void updateAnswer(Answer answer) {
        answerDao().update(answer);
    }

    /**
     * Replaces rows whose key already exists and inserts the rest, all in one transaction, so a
     * failure partway through leaves no partial batch.
     */
    public static void saveAnswers(Iterable<Answer> answers) {
        answerDao().insertOrReplaceInTx(answers);
    }

    private static AnswerDao answerDao() {
        return getSession().getAnswerDao();
    }

    public static QueryBuilder<Answer> answerQuery() {
        return answerDao().queryBuilder();
    }

    public static void updateQuestion(Question question) {
        questionDao().update(question);
    }

    public static void saveQuestions(Iterable<Question> questions) {
        questionDao().insertOrReplaceInTx(questions);
    }

    public static QueryBuilder<Question> questionQuery() {
        return questionDao().queryBuilder();
    }

    /**
     * Same as questionQuery: both return a new builder on the question DAO.
     */
    public static QueryBuilder<Question> questionListQuery() {
        return questionDao().queryBuilder();
    }

    private static QuestionDao questionDao() {
        return getSession().getQuestionDao();
    }

    public static CourseDao courseDao() {
        return getSession().getCourseDao();
    }

    public static QueryBuilder<Course> courseQuery() {
        return courseDao().queryBuilder();
    }

    public static SectionDao sectionDao() {
        return getSession().getSectionDao();
    }

    /**
     * Looks the row up by primary key. greenDAO returns null when no row has this key.
     */
    public static QuestionSection loadQuestionSection(Long id) {
            return questionSectionDao().load(id);
    }

    public static void updateQuestionSection(QuestionSection bean) {
        questionSectionDao().update(bean);
    }

    /**
     * A plain insert in one transaction. Unlike saveAnswers and saveQuestions, a key that already
     * exists makes it fail instead of replacing the row.
     */
    public static void insertQuestionSections(QuestionSection... sections) {
        questionSectionDao().insertInTx(sections);
    }

    public static QuestionSectionDao questionSectionDao() {
        return getSession().getQuestionSectionDao();
    }


    public static QuestionChapterDao questionChapterDao() {
        return getSession().getQuestionChapterDao();
    }

    public static QueryBuilder<Section> sectionQuery() {
        return sectionDao().queryBuilder();
    }

    public static MyCourseDao myCourseDao() {
        return getSession().getMyCourseDao();
    }

    public static QueryBuilder<MyCourse> myCourseQuery() {
        return myCourseDao().queryBuilder();
    }

    public static DownloadInfoDao downloadInfoDao() {
        return getSession().getDownloadInfoDao();
    }

    public static QueryBuilder<DownloadInfo> downloadInfoQuery() {
        return downloadInfoDao().queryBuilder();
    }

    public static OpenCourseDao openCourseDao() {
        return getSession().getOpenCourseDao();
    }

    public static QueryBuilder<OpenCourse> openCourseQuery() {
        return openCourseDao().queryBuilder();
    }

    public static NewsDao newsDao() {
        return getSession().getNewsDao();
    }

    public static QueryBuilder<News> newsQuery() {
        return newsDao().queryBuilder();
    }

    public static InformationDao informationDao() {
        return getSession().getInformationDao();
    }

    public static QueryBuilder<Information> informationQuery() {
        return informationDao().queryBuilder();
    }

    private static void initDatabase() {
        // Opens the database named "LuBoEdu" with the application context, which outlives any
        // activity that first calls the manager.
        dbHelper = new DbHelper(MyApplication.Companion.getAppContext().getApplicationContext(), "LuBoEdu", null);
        // Each run replaces all four static fields, so every later DAO call goes through the new
        // session.
        database = dbHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }
}
