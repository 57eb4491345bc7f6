/*
 * Starts Spring with the example mappers and entity package, runs one list query and one count
 * query through UserInfoMapper, and prints both results. The MyBatis-Plus interceptor bean built
 * here is what rewrites each SELECT so it joins dept.
 */
package com.quaririo.example;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.quaririo.annotation.EntityScan;
import com.quaririo.config.GlobalConfig;
import com.quaririo.example.mapper.UserInfoMapper;
import com.quaririo.interceptor.UnionTableInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * 示例应用: 在 H2 内存库上使用联表拦截器，打印 selectList 与 selectCount 的结果
 */
@SpringBootApplication
@EntityScan("com.quaririo.example.entity")
@MapperScan("com.quaririo.example.mapper")
public class ExampleApplication {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        // Fills GlobalConfig's register list before the interceptor handles any query; the Spring
        // test expects user_info to be registered after startup.
        GlobalConfig.init();
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new UnionTableInterceptor());
        return interceptor;
    }

    public static void main(String[] args) {
        // The context is closed once both results are printed, so main returns after the queries.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            UserInfoMapper userInfoMapper = context.getBean(UserInfoMapper.class);
            // A null wrapper adds no conditions, so every user row is printed with its joined dept
            // title.
            userInfoMapper.selectList(null).forEach(System.out::println);
            System.out.println("count: " + userInfoMapper.selectCount(null));
        }
    }
}
