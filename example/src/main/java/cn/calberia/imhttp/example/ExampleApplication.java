package cn.calberia.imhttp.example;

import cn.calberia.imhttp.springboot.starter.annotation.EnableImHttp;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Calls {@link HelloApi} once and prints what came back; the base URL comes from
 * --imhttp.base-url=... on the command line.
 */
@SpringBootApplication
@EnableImHttp
public class ExampleApplication implements CommandLineRunner {

    private final HelloApi helloApi;

    public ExampleApplication(HelloApi helloApi) {
        this.helloApi = helloApi;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void run(String... args) {
        System.out.println(helloApi.hello());
    }
}
