CREATE TABLE dept (id BIGINT PRIMARY KEY, title VARCHAR(64));
CREATE TABLE user_info (id BIGINT PRIMARY KEY, name VARCHAR(64), dept_id BIGINT);

INSERT INTO dept (id, title) VALUES (1, 'Sales'), (2, 'Research');
INSERT INTO user_info (id, name, dept_id) VALUES (1, 'Alice', 1), (2, 'Bob', 2), (3, 'Carol', NULL);
