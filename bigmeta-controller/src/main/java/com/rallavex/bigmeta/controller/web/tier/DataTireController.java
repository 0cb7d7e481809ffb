/*
 * Exposes lookup of a DataTireModel by numeric id, and saving one, each delegating straight to
 * DataTireService with no conversion, validation or tenant scoping; it shares the "dataTier" path
 * prefix with TierController.
 */
package com.rallavex.bigmeta.controller.web.tier;

import com.rallavex.bigmeta.mining.model.DataTireModel;
import com.rallavex.bigmeta.mining.service.DataTireService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dataTier")
public class DataTireController {


    @Resource
    private DataTireService dataTireService;

    @GetMapping(value = "queryById/{id}")
    public DataTireModel queryById(@PathVariable("id") Long id) {
        return dataTireService.getDataTireById(id);
    }

    @PostMapping(value = "save")
    public void save(@RequestBody DataTireModel dataTireModel) {
        // The body reaches the service unvalidated, since the parameter carries no @Validated.
        dataTireService.save(dataTireModel);
    }
}
