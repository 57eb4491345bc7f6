/*
 * Plain MyBatis-Plus mapper whose generated SELECTs the interceptor rewrites.
 */
package com.quaririo.example.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.quaririo.example.entity.UserInfo;

public interface UserInfoMapper extends BaseMapper<UserInfo> {
}
