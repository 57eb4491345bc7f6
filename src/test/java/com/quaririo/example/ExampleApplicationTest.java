/*
 * Boots the example application and checks three things: user_info was registered from the
 * entity-scan package, list and id queries come back with deptTitle filled by a join, and count
 * queries are joined as well. The captured stdout is searched for the rewritten SQL that the
 * interceptor prints.
 */
package com.quaririo.example;

import com.quaririo.common.Register;
import com.quaririo.config.GlobalConfig;
import com.quaririo.example.entity.UserInfo;
import com.quaririo.example.mapper.UserInfoMapper;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    @Autowired
    private UserInfoMapper userInfoMapper;

    @Test
    void registersEntitiesOfTheEntityScanPackage() {
        // get() throws if user_info was never registered, so a missing registration fails here
        // instead of at the asserts.
        Register register = GlobalConfig.getRegisterList().stream()
                .filter(x -> x.getTableName().equals("user_info"))
                .findFirst().get();
        // Field names are stored as snake_case column names: deptId becomes dept_id and deptTitle
        // becomes dept_title.
        assertEquals("dept_id", register.getConstraints().get(0).field());
        assertEquals("id", register.getConstraints().get(0).referenceField());
        assertEquals("dept_title", register.getJoinFields().get(0).field());
        assertEquals("title", register.getJoinFields().get(0).targetField());
    }

    @Test
    void listQueriesGainTheJoinedColumns(CapturedOutput output) {
        // The third user matches no dept, but the LEFT JOIN keeps the row, so its title is null
        // and not missing.
        assertEquals(Arrays.asList("Sales", "Research", null),
                userInfoMapper.selectList(null).stream().map(UserInfo::getDeptTitle).collect(Collectors.toList()));
        assertEquals("Research", userInfoMapper.selectById(2L).getDeptTitle());
        // The interceptor prints its label, a newline, then the rewritten SQL; the id condition is
        // qualified as user_info.id.
        assertTrue(output.getOut().contains("联表拦截器sql:\nSELECT user_info.id, user_info.name, user_info.dept_id, "
                + "dept.title AS dept_title FROM user_info LEFT JOIN dept ON user_info.dept_id = dept.id WHERE user_info.id = ?"));
    }

    @Test
    void countQueriesAreJoined(CapturedOutput output) {
        // A count of 3 equals the three listed rows, because the LEFT JOIN drops no users.
        assertEquals(3L, userInfoMapper.selectCount(null));
        assertTrue(output.getOut().contains("SELECT COUNT(*) AS total FROM user_info LEFT JOIN dept ON user_info.dept_id = dept.id"));
    }
}
