/*
 * Holds one DAO per entity type for a single session over the database. The constructor clones
 * each config from the master's shared map, gives each clone an identity scope of the requested
 * type, builds the DAO on it with this session, and registers the DAO under its entity class so
 * the base session can route generic calls. The getters return the same DAO instances for the
 * session's whole lifetime.
 */
package com.quateno.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.quateno.lubo.bean.Answer;
import com.quateno.lubo.bean.Chapter;
import com.quateno.lubo.bean.Course;
import com.quateno.lubo.bean.DownloadInfo;
import com.quateno.lubo.bean.Information;
import com.quateno.lubo.bean.MyCourse;
import com.quateno.lubo.bean.News;
import com.quateno.lubo.bean.OpenCourse;
import com.quateno.lubo.bean.QuestionChapter;
import com.quateno.lubo.bean.Question;
import com.quateno.lubo.bean.QuestionSection;
import com.quateno.lubo.bean.RecordPlayTime;
import com.quateno.lubo.bean.Section;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Private copies of the master's configs; the identity scope lives in each copy, so two
     * sessions never share cached entities.
     */
    private final DaoConfig answerDaoConfig;
    private final DaoConfig chapterDaoConfig;
    private final DaoConfig courseDaoConfig;
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig informationDaoConfig;
    private final DaoConfig myCourseDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig openCourseDaoConfig;
    private final DaoConfig questionChapterDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig questionSectionDaoConfig;
    private final DaoConfig recordPlayTimeDaoConfig;
    private final DaoConfig sectionDaoConfig;

    /**
     * Created once per session and never replaced, so every getter returns the same instance.
     */
    private final AnswerDao answerDao;
    private final ChapterDao chapterDao;
    private final CourseDao courseDao;
    private final DownloadInfoDao downloadInfoDao;
    private final InformationDao informationDao;
    private final MyCourseDao myCourseDao;
    private final NewsDao newsDao;
    private final OpenCourseDao openCourseDao;
    private final QuestionChapterDao questionChapterDao;
    private final QuestionDao questionDao;
    private final QuestionSectionDao questionSectionDao;
    private final RecordPlayTimeDao recordPlayTimeDao;
    private final SectionDao sectionDao;

    /**
     * daoConfigMap must hold an entry for every DAO class below, as DaoMaster's constructor
     * registers them; a missing one throws when clone is called on null.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned before initIdentityScope so the scope is set on this session's copy only; setting
        // it on the shared config would change every later session built from the same map.
        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        // With IdentityScopeType.Session entities are cached by key; with None no cache is kept.
        answerDaoConfig.initIdentityScope(type);

        chapterDaoConfig = daoConfigMap.get(ChapterDao.class).clone();
        chapterDaoConfig.initIdentityScope(type);

        courseDaoConfig = daoConfigMap.get(CourseDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        informationDaoConfig = daoConfigMap.get(InformationDao.class).clone();
        informationDaoConfig.initIdentityScope(type);

        myCourseDaoConfig = daoConfigMap.get(MyCourseDao.class).clone();
        myCourseDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        openCourseDaoConfig = daoConfigMap.get(OpenCourseDao.class).clone();
        openCourseDaoConfig.initIdentityScope(type);

        questionChapterDaoConfig = daoConfigMap.get(QuestionChapterDao.class).clone();
        questionChapterDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        questionSectionDaoConfig = daoConfigMap.get(QuestionSectionDao.class).clone();
        questionSectionDaoConfig.initIdentityScope(type);

        recordPlayTimeDaoConfig = daoConfigMap.get(RecordPlayTimeDao.class).clone();
        recordPlayTimeDaoConfig.initIdentityScope(type);

        sectionDaoConfig = daoConfigMap.get(SectionDao.class).clone();
        sectionDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready, and each receives this session, which
        // ChapterDao and CourseDao pass on to the entities they attach.
        answerDao = new AnswerDao(answerDaoConfig, this);
        chapterDao = new ChapterDao(chapterDaoConfig, this);
        courseDao = new CourseDao(courseDaoConfig, this);
        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        informationDao = new InformationDao(informationDaoConfig, this);
        myCourseDao = new MyCourseDao(myCourseDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        openCourseDao = new OpenCourseDao(openCourseDaoConfig, this);
        questionChapterDao = new QuestionChapterDao(questionChapterDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        questionSectionDao = new QuestionSectionDao(questionSectionDaoConfig, this);
        recordPlayTimeDao = new RecordPlayTimeDao(recordPlayTimeDaoConfig, this);
        sectionDao = new SectionDao(sectionDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic methods, given an
        // entity, can find the DAO for it.
        registerDao(Answer.class, answerDao);
        registerDao(Chapter.class, chapterDao);
        registerDao(Course.class, courseDao);
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(Information.class, informationDao);
        registerDao(MyCourse.class, myCourseDao);
        registerDao(News.class, newsDao);
        registerDao(OpenCourse.class, openCourseDao);
        registerDao(QuestionChapter.class, questionChapterDao);
        registerDao(Question.class, questionDao);
        registerDao(QuestionSection.class, questionSectionDao);
        registerDao(RecordPlayTime.class, recordPlayTimeDao);
        registerDao(Section.class, sectionDao);
    }

    /**
     * Returns the DAO built in the constructor; no lookup happens.
     */
    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public ChapterDao getChapterDao() {
        return chapterDao;
    }

    public CourseDao getCourseDao() {
        return courseDao;
    }

    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public InformationDao getInformationDao() {
        return informationDao;
    }

    public MyCourseDao getMyCourseDao() {
        return myCourseDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public OpenCourseDao getOpenCourseDao() {
        return openCourseDao;
    }

    public QuestionChapterDao getQuestionChapterDao() {
        return questionChapterDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public QuestionSectionDao getQuestionSectionDao() {
        return questionSectionDao;
    }

    public RecordPlayTimeDao getRecordPlayTimeDao() {
        return recordPlayTimeDao;
    }

    /**
     * Like the other getters, returns a DAO bound to this session's identity scope.
     */
    public SectionDao getSectionDao() {
        return sectionDao;
    }

}
