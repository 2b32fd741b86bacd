/*
 * Stores courses, chapters and a section through the DAOs. It then reads them back through a
 * filtered course query and through the relations from course to chapters to sections, and from a
 * section back to its chapter.
 */
package com.quateno.lubo.database;

import static org.junit.Assert.assertEquals;

import com.quateno.dao.CourseDao;
import com.quateno.lubo.bean.Chapter;
import com.quateno.lubo.bean.Course;
import com.quateno.lubo.bean.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void coursesOfACategoryComeBackWithTheirChaptersAndSections() {
        // Stored the way DataLoader stores the server's lists.
        DatabaseManager.courseDao().insertOrReplaceInTx(Arrays.asList(
                new Course(1L, 7L, 0, "会计基础", null, null, null),
                new Course(2L, 7L, 1, "下架课程", null, null, null),
                new Course(3L, 8L, 0, "经济法", null, null, null)));
        // pid lists course ids: chapter 10 with "1,3" belongs to courses 1 and 3, and chapter 11
        // only to course 3.
        DatabaseManager.chapterDao().insertOrReplaceInTx(Arrays.asList(
                new Chapter(10L, "1,3", "总论", 1), new Chapter(11L, "3", "合同法", 2)));
        DatabaseManager.sectionDao().insertOrReplaceInTx(Arrays.asList(
                new Section(100L, 10L, 1, "第一节", "vid-100", 0L, "0", 0)));

        // The query of SeeMoreActivity: listed courses (status 0) of the current category.
        List<Course> courses = DatabaseManager.courseQuery().where(CourseDao.Properties.Status.eq(0))
                .where(CourseDao.Properties.CateId.eq(7L)).list();
        // Course 2 has status 1 and course 3 is in category 8, so only course 1 remains.
        assertEquals(1, courses.size());
        assertEquals("会计基础", courses.get(0).getName());

        // PlayActivity's path: course -> chapters (by pid) -> sections, and back to the chapter.
        List<Chapter> chapters = DatabaseManager.courseDao().load(3L).getChapters();
        // Course 3 is in both pid lists, so it gets chapters 10 and 11.
        assertEquals(2, chapters.size());
        // Course 1 is only in "1,3", so get(0) is chapter 10, whose one section is 100.
        Section section = DatabaseManager.courseDao().load(1L).getChapters().get(0).getSections().get(0);
        assertEquals("vid-100", section.getVideoPath());
        assertEquals("1,3", DatabaseManager.sectionDao().load(100L).getChapter().getPid());
    }
}
