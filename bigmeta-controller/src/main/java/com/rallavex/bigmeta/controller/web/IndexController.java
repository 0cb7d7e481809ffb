/*
 * Answers GET index/ok with the fixed text "ok", which confirms the web layer is serving requests.
 */
package com.rallavex.bigmeta.controller.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("index")
public class IndexController {

    @GetMapping("ok")
    public String ok() {
        return "ok";
    }

}
