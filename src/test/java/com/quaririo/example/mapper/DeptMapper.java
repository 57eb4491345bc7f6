package com.quaririo.example.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quaririo.example.entity.Dept;

public interface DeptMapper extends BaseMapper<Dept> {
}
