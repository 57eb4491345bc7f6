/*
 * Drives the interceptor without Spring or a database. It registers the com.quaririo.entity test
 * package, hands hand-written SQL to beforeQuery through a bare BoundSql, and compares the SQL
 * read back. The cases check which classes get registered, how joinType maps to the join keyword,
 * how COUNT items and WHERE columns are qualified, which SQL is left alone, and logging of the
 * incoming SQL.
 */
package com.quaririo.interceptor;

import com.quaririo.common.Register;
import com.quaririo.config.GlobalConfig;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

@ExtendWith(OutputCaptureExtension.class)
class UnionTableInterceptorTest {

    /**
     * Expected joins for OrderItem: joinType 2 gives RIGHT JOIN, 3 gives INNER JOIN and 0 gives
     * plain JOIN, listed in the order the fields are declared.
     */
    private static final String JOINS = "FROM order_item RIGHT JOIN dept ON order_item.dept_id = dept.id"
            + " INNER JOIN supplier ON order_item.supplier_id = supplier.id"
            + " JOIN warehouse ON order_item.warehouse_id = warehouse.id";

    private final UnionTableInterceptor interceptor = new UnionTableInterceptor();

    @BeforeAll
    static void registerEntityPackage() {
        // The package must be set before initAuto, since initAuto registers from that package.
        GlobalConfig.setEntityPackage("com.quaririo.entity");
        GlobalConfig.initAuto();
    }

    @AfterAll
    static void clearEntityPackage() {
        // GlobalConfig is static, so the package is reset to keep it from leaking into other test
        // classes.
        GlobalConfig.setEntityPackage(null);
    }

    /**
     * Builds a BoundSql with no parameter mappings and a null parameter object, and passes null
     * for everything else. The result is read back from boundSql, so the interceptor must change
     * its SQL in place.
     */
    private String rewrite(String sql) {
        BoundSql boundSql = new BoundSql(new Configuration(), sql, Collections.emptyList(), null);
        interceptor.beforeQuery(null, null, null, null, null, boundSql);
        return boundSql.getSql();
    }

    @Test
    void registersOnlyClassesWithBothAnnotations() {
        List<String> tables = GlobalConfig.getRegisterList().stream().map(Register::getTableName).collect(Collectors.toList());
        assertTrue(tables.contains("order_item"));
        assertFalse(tables.contains("supplier"));
        assertFalse(tables.contains("warehouse"));
    }

    @Test
    void joinTypeGivesRightInnerOrPlainJoin() {
        // The bare id column becomes order_item.id, and dept.title is appended as dept_title
        // before FROM.
        assertEquals("SELECT order_item.id, dept.title AS dept_title " + JOINS,
                rewrite("SELECT id FROM order_item"));
    }

    @Test
    void countKeepsItsItemAndQualifiesWhereColumns() {
        // COUNT(*) AS total stays as written, and both WHERE columns gain the order_item prefix.
        assertEquals("SELECT COUNT(*) AS total " + JOINS + " WHERE order_item.dept_id = ? AND order_item.id > ?",
                rewrite("SELECT COUNT(*) AS total FROM order_item WHERE dept_id = ? AND id > ?"));
    }

    @Test
    void leavesUnregisteredAndMultiTableSqlAlone() {
        // dept is not registered, and a comma-separated FROM has two tables, so both strings must
        // come back unchanged.
        String unregistered = "SELECT id, title FROM dept WHERE id = ?";
        String twoTables = "SELECT order_item.id FROM order_item, dept";
        assertEquals(unregistered, rewrite(unregistered));
        assertEquals(twoTables, rewrite(twoTables));
    }

    @Test
    void logsIncomingSqlWhenAsked(CapturedOutput output) {
        // The flag is public and static, so it is reset in finally to keep the other tests from
        // logging.
        GlobalConfig.logBeforeSql = true;
        try {
            rewrite("SELECT title FROM dept WHERE id = 7");
        } finally {
            GlobalConfig.logBeforeSql = false;
        }
        assertTrue(output.getOut().contains("SELECT title FROM dept WHERE id = 7"));
    }
}
