/*
 * Join target: user_info.dept_id refers to id, and title is read.
 */
package com.quaririo.example.entity;

import lombok.Data;

@Data
public class Dept {

    private Long id;

    private String title;
}
