/*
 * Rewrites single-table SELECT statements for registered entities just before MyBatis-Plus runs
 * them. beforeQuery parses the SQL, finds the Register for its only table, and qualifies the
 * select and WHERE columns with that table. It then appends the ExtendQuery columns and the
 * Constraint joins, and swaps the result into the BoundSql. GlobalConfig must already be
 * initialised.
 */
package com.quaririo.interceptor;

import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.parser.JsqlParserSupport;
import com.baomidou.mybatisplus.extension.plugins.inner.InnerInterceptor;
import com.quaririo.annotation.Constraint;
import com.quaririo.annotation.ExtendQuery;
import com.quaririo.common.Register;
import com.quaririo.config.GlobalConfig;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 联表查询
 * 仅处理单表查询
 * 第一步，将selectitem原始的列转换成指定表中的列，形如主表名.列完成表中select的列的转换
 * 第二步，递归遍历where依赖中的所有column并转换成主表名.列的结构
 * 第三步，如果sql中不包含COUNT，那么给selectItems中置入联表的查询字段
 * 第四步，构造需要联表的Join并加入selectBody内，处理联表
 * 第五步，将生成的sql打印出来(logAfterSql)，并置换执行的sql之后返回
 */
public class UnionTableInterceptor extends JsqlParserSupport implements InnerInterceptor {

	private static final Logger log = LoggerFactory.getLogger(UnionTableInterceptor.class);

	public UnionTableInterceptor() {
		log.info("成功启动联表拦截器...");
	}

	/**
	 * Only delegates to the parent; all rewriting happens in beforeQuery.
	 */
	@Override
	protected void processSelect(Select select, int index, String sql, Object obj) {
		super.processSelect(select, index, sql, obj);
	}

	/**
	 * Lets the checked parse exception propagate without a throws clause.
	 */
	@SneakyThrows
	@Override
	public void beforeQuery(Executor executor, MappedStatement ms, Object parameter, RowBounds rowBounds, ResultHandler resultHandler, BoundSql boundSql) {

		String sql = boundSql.getSql().trim();
		if (GlobalConfig.logBeforeSql) {
			log.info(sql);
		}

		// Only SQL containing SELECT, in upper case, goes on to be rewritten; step 3 tests COUNT.
		// This is a plain substring test.
		if (!sql.contains("SELECT"))return;

		Statement statement = CCJSqlParserUtil.parse(sql);
		TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
		List<String> tableList = tablesNamesFinder.getTableList(statement);
		// Statements touching zero tables or several tables, including existing joins, are left
		// untouched.
		if (tableList.size() != 1)return;

		String tableName = tableList.get(0);
		// Matching uses exact, case-sensitive equality with the Register's snake-cased class name,
		// so a quoted or differently cased table name finds no Register.
		Optional<Register> optional = GlobalConfig.getRegisterList().stream()
					.filter(x -> x.getTableName().equals(tableName))
					.findFirst();

		if (!optional.isPresent())return;

		Register conf = optional.get();

		Select select = (Select) statement;

		// 1
		Table mainTable = new Table(tableName);
		PlainSelect pl = (PlainSelect) select.getSelectBody();
		List<SelectItem> itemList = pl.getSelectItems().stream()
					.map(x -> {
						SelectExpressionItem expressionItem = (SelectExpressionItem) x.getASTNode().jjtGetValue();
						String itemText = expressionItem.toString();
						// Items whose text contains COUNT keep their form. Every other item is
						// rebuilt as a column named by its full text, so name becomes
						// user_info.name.
						if (itemText.contains("COUNT")) {
							return x;
						} else {
							return new SelectExpressionItem(new Column(mainTable, itemText));
						}
					})
					.collect(Collectors.toList());
		pl.setSelectItems(itemList);

		// 2
		Expression expression = pl.getWhere();
		// A query without WHERE passes null, which matches neither branch and does nothing.
		processWhere(expression, tableName);

		// 3
		if (!sql.contains("COUNT")) {
			for (ExtendQuery joinField : conf.getJoinFields()) {
				// The table is the lower-cased simple class name (UserRole gives userrole), the
				// column is the snake-cased targetField, and the alias is the snake-cased host
				// field.
				Table joinTable = new Table(joinField.referenceClass().getSimpleName().toLowerCase());
				SelectExpressionItem selectExpressionItem = new SelectExpressionItem(new Column(joinTable, joinField.targetField()));
				selectExpressionItem.setAlias(new Alias(joinField.field()));
				pl.getSelectItems().add(selectExpressionItem);
			}
		}

		// 4
		for (Constraint constraint : conf.getConstraints()) {
			Table joinTable = new Table(constraint.referenceClass().getSimpleName().toLowerCase());
			EqualsTo equalsTo = new EqualsTo();
			equalsTo.setLeftExpression(new Column(mainTable, constraint.field()));
			equalsTo.setRightExpression(new Column(joinTable, constraint.referenceField()));
			Join join = new Join();
			// A joinType outside 1 to 3 sets none of these flags.
			switch (constraint.joinType()) {
				case 1: join.setLeft(true); break;
				case 2: join.setRight(true); break;
				case 3: join.setInner(true); break;
			}
			join.withRightItem(joinTable);
			join.withOnExpression(equalsTo);
			pl.addJoins(join);
		}

		// 5
		if (GlobalConfig.logAfterSql) {
			log.info("联表拦截器sql:\n{}",pl);
		}
		// Replaces the SQL that MyBatis will execute; no placeholders are added, so the parameter
		// order is kept.
		PluginUtils.mpBoundSql(boundSql).sql(pl.toString());
	}

	/**
	 * 递归处理表达式生成无论多长都能处理的查询适用
	 */
	private void processWhere(Expression expression, String tableName) {

		// Descends through binary nodes such as AND, OR and comparisons, and qualifies each Column
		// leaf. Nodes such as IN, functions or parentheses are not entered, so the columns inside
		// them stay unqualified.
		if (expression instanceof BinaryExpression) {
			BinaryExpression binaryExpression = (BinaryExpression) expression;
			processWhere(binaryExpression.getLeftExpression(), tableName);
			processWhere(binaryExpression.getRightExpression(), tableName);
		} else if (expression instanceof Column) {
			Column column = (Column) expression;
			// 将列属性设置为指定的表
			Table table = new Table(tableName);
			column.setTable(table);
		}
	}
}
