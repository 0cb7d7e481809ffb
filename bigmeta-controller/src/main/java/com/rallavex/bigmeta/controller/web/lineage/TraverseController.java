/*
 * Serves REST endpoints under "traverse" that walk a lineage graph of tables, sql nodes, tasks,
 * columns and calibers. Each handler checks its parameters, builds a statement with the
 * AlephWrappers fluent builders, renders it to a string, logs it and runs it through the injected
 * session template, then reshapes the rows into maps, sets or lists. The column-over-caliber
 * handler runs two queries in order, feeding the caliber ids from the first into the second. The
 * table filter handler runs two separate queries and strips their results from the list it was
 * sent.
 */
package com.rallavex.bigmeta.controller.web.lineage;

import com.rallavex.aleph.core.binding.AlephWrappers;
import com.rallavex.aleph.core.condition.Traversal;
import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("traverse")
public class TraverseController {
    private static final Logger log = LoggerFactory.getLogger(TraverseController.class);

    /**
     * Request body for /path, with accessors generated by Lombok; any field can arrive null, so
     * findPath checks each one before use.
     */
    @lombok.Data
    public static class LineagePathRequest {
        private String src;

        private String dst;

        private String[] relationTypes;

        /**
         * Upper bound on hops for the path search; findPath clamps it to 50.
         */
        private Integer steps;
    }

    /* 最短路径探索 */


    @PostMapping("/path")
    public Map<String, Object> findPath(@RequestBody LineagePathRequest req) {
        if (StringUtils.isBlank(req.getSrc())) {
            throw new IllegalArgumentException("path request#src must not be blank");
        }
        if (StringUtils.isBlank(req.getDst())) {
            throw new IllegalArgumentException("path request#dst must not be blank");
        }
        // ObjectUtils.isEmpty on an Integer is true only for null, so zero or negative step counts
        // pass this check.
        if (ObjectUtils.isEmpty(req.getSteps())) {
            throw new IllegalArgumentException("path request#steps must not be null");
        }
        if (ArrayUtils.isEmpty(req.getRelationTypes())) {
            throw new IllegalArgumentException("path request#relationTypes must not be empty");
        }

        // Caps the hop count at 50: a request with 80 searches 50 hops, one with 10 keeps 10.
        int steps = req.getSteps() > 50 ? 50 : req.getSteps();

        // Shortest path from src to dst that follows only outgoing edges of the listed relation
        // types, for at most steps hops.
        Model.P path = sessionTemplate.selectPath(
                AlephWrappers
                        .shortestPath(req.getSrc(), req.getDst())
                        .outE(steps, req.getRelationTypes())
                        .render()
        );

        // No path and a path without edges both give a null response body rather than an empty
        // relations set.
        if (path == null) {return null;}
        if (CollectionUtils.isEmpty(path.edges())) {return null;}

        // Each edge becomes a src/dst/relationType map, and collecting into a set merges equal
        // triples; the set does not keep the order of the path.
        return ImmutableMap.of("relations",path.edges().stream().map(edge -> ImmutableMap.of("src",edge.src(),"dst",edge.dst(),"relationType",edge.label())).collect(Collectors.toSet()));
    }


    /**
     * Field injection; every handler runs its statements through this template.
     */
    @Autowired
    AlephSessionTemplate sessionTemplate;

    /**
     * The table id is bound from the query parameter of the same name; the statement follows table
     * to sql through table_direct_input_sql, then sql to task through task_have_sql.
     */
    @GetMapping("/taskOverTableSql")
    public ResponseEntity<?> traverseTask(String table) {
        if (StringUtils.isBlank(table)) {
            return ResponseEntity.badRequest().body("table must not be empty.");
        }

        String statement = AlephWrappers
                .traversal(table)
                .outE("table_direct_input_sql")
                .inE("task_have_sql")
                .render();

        log.info("(table) - [:table_direct_input_sql] -> (sql) <- [:task_have_sql] - (task), stmt: {}", statement);

        // Ids are returned as the query yields them, with no deduplication, unlike traverseTable.
        List<String> taskIdList = sessionTemplate.selectObjectList(statement);
        return ResponseEntity.ok(taskIdList);
    }

    @GetMapping("/tableOverTask")
    public ResponseEntity<?> traverseTable(String task) {
        if (StringUtils.isBlank(task)) {
            return ResponseEntity.badRequest().body("task must not be empty.");
        }

        // After reaching the task's sql nodes, bothE follows the three edge types in either
        // direction, so both the tables an sql writes and the tables it reads are reached.
        String statement = AlephWrappers
                .traversal(task)
                .outE("task_have_sql")
                .bothE("sql_output_table", "table_indirect_input_sql", "table_direct_input_sql")
                .render();

        log.info("(task) - [:task_have_sql] -> (sql) - [:sql_output_table|table_direct_input_sql|table_indirect_input_sql] -> (table), stmt:{}", statement);

        // One table can be reached through several sql nodes or edge types, so the ids are put in
        // a HashSet, which drops repeats and does not keep order.
        List<String> tableIdList = sessionTemplate.selectObjectList(statement);
        // remove duplicate
        return ResponseEntity.ok(new HashSet<>(tableIdList));
    }


    /**
     * <pre>
     *  column -> process_output_column -> caliber -> column_input_process -> column
     * </pre>
     *
     * @param direction 向上：input | 向下：output
     */
    @GetMapping("/columnOverCaliber")
    public List<Map<String, Object>> traverseColumnOverCaliber(String column, String direction) {
        // Blank column or direction throws IllegalArgumentException with no message.
        if (StringUtils.isBlank(column)) {
            throw new IllegalArgumentException();
        }
        if (StringUtils.isBlank(direction)) {
            throw new IllegalArgumentException();
        }

        DirectionEnum directionEnum = DirectionEnum.getInstance(direction);

        Traversal t = AlephWrappers
                .traversal(column);

        // First hop from the column to its calibers: INPUT follows incoming process_output_column
        // edges, OUTPUT follows outgoing column_input_process edges.
        switch (directionEnum) {
            case INPUT: {
                t.inE("process_output_column");
                break;
            }
            case OUTPUT: {
                t.outE("column_input_process");
                break;
            }
            default:
                throw new UnsupportedOperationException();
        }

        String fetchCaliberStmt = t.render();
        log.info("(column) - [process_output_column|column_input_process] - (caliber), stmt: {}", fetchCaliberStmt);

        List<String> caliberGuidList = sessionTemplate.selectObjectList(fetchCaliberStmt);
        // With no calibers the second query is skipped and an empty list is returned.
        if (CollectionUtils.isEmpty(caliberGuidList)) {
            return Collections.emptyList();
        }

        // One traversal starts from all caliber ids at once, so the second hop is a single query
        // rather than one query per caliber.
        t = AlephWrappers.traversal(caliberGuidList);
        switch (directionEnum) {
            case INPUT: {
                t.inE("column_input_process");
                break;
            }
            case OUTPUT: {
                t.outE("process_output_column");
                break;
            }
            default:
                throw new UnsupportedOperationException();
        }

        // Each row pairs the edge's out-vertex id, aliased column_id, with its in-vertex id,
        // aliased caliber_id; the rows are grouped below by caliber_id.
        String fetchColumnCaliberPairStmt = t.outV(new T[]{T.selectAs("id", "column_id")})
                .inV(new T[]{T.selectAs("id", "caliber_id")})
                .render();

        log.info("(caliber) - [column_input_process|process_output_column] - (column), stmt: {}", fetchColumnCaliberPairStmt);


        List<Map<String, Object>> columnCaliberMapList = sessionTemplate.selectMaps(fetchColumnCaliberPairStmt);
        if (CollectionUtils.isEmpty(columnCaliberMapList)) {
            // No column rows: every caliber still appears once, paired with an empty column id.
            return caliberGuidList.stream().map(this::emptyColumnCaliberMap).collect(Collectors.toList());
        }

        // Groups column ids by caliber id; rows (c1,k1), (c2,k1), (c3,k2) give {k1:[c1,c2],
        // k2:[c3]}. The later lookup by String matches only if caliber_id comes back as an equal
        // String.
        Map<Object, List<Object>> caliberColumnGroupMap = columnCaliberMapList.stream().collect(Collectors.groupingBy(it -> it.get("caliber_id"), Collectors.mapping(it -> it.get("column_id"), Collectors.toList())));

        List<Map<String, Object>> ret = new ArrayList<>(caliberGuidList.size());

        // Output follows the caliber order of the first query, with one map per caliber/column
        // pair. With calibers [k1,k2,k3] and the grouping above, the result is (k1,c1), (k1,c2),
        // (k2,c3), (k3,"").
        for (String caliber : caliberGuidList) {
            List<Map<String, Object>> sub = new ArrayList<>();
            if (caliberColumnGroupMap.containsKey(caliber)) {
                List<Object> columnList = caliberColumnGroupMap.get(caliber);
                if (CollectionUtils.isEmpty(columnList)) {
                    sub.add(emptyColumnCaliberMap(caliber));
                }
                columnList.forEach(it -> sub.add(columnCaliberMap(caliber, it)));
            } else {
                sub.add(columnCaliberMap(caliber, ""));
            }

            ret.addAll(sub);
        }

        return ret;
    }

    private Map<String, Object> emptyColumnCaliberMap(String caliber) {
        return columnCaliberMap(caliber, "");
    }

    /**
     * Guava's ImmutableMap.of rejects null keys and values, so a null caliber or column id throws
     * NullPointerException.
     */
    private Map<String, Object> columnCaliberMap(String caliber, Object column) {

        return ImmutableMap.of("caliber_id", caliber, "column_id", column);
    }


    /**
     * Removes from the given tables those linked to another table of the list,
     * directly or through an sql node, in the given direction.
     */
    @PostMapping("/tableDirectTable")
    public ResponseEntity<?> traverseTableDirectTableOutput(@RequestBody List<String> tableList,
                                                            @RequestParam("direction") String direction
    ) {

        // An empty list gets 202 Accepted with a message instead of a list body.
        if (CollectionUtils.isEmpty(tableList)) {
            return ResponseEntity.accepted().body("table collection is empty.");
        }

        DirectionEnum directionEnum = DirectionEnum.getInstance(direction);

        String directStatement;

        String indirectStatement;

        switch (directionEnum) {
            case INPUT:
                // INPUT direct case: keeps table_direct_table edges whose out-vertex id is in the
                // list and returns their in-vertex ids.
                directStatement = AlephWrappers.traversal(tableList).inE("table_direct_table")
                        .outV(P.in("id", tableList))
                        .inV(new T[]{T.select("id")})
                        .render();

                // Two rendered statements joined by a pipe. The first goes from each table to the
                // sql writing it and yields minus_table_id and sql_id. The second starts from the
                // placeholder, whose quoted form is replaced with $-.sql_id so that it reads the
                // piped sql ids. It keeps tables of the list that feed that sql and yields the
                // carried minus_table_id as id. The replace only works if the renderer quotes the
                // start id as "{{sql_id}}".
                indirectStatement = AlephWrappers.traversal(tableList)
                        .inE("sql_output_table")
                        .inV(new T[]{T.selectAs("id", "minus_table_id")})
                        .outV(new T[]{T.selectAs("id", "sql_id")}).render()
                        + " | "
                        + AlephWrappers.traversal("{{sql_id}}")
                        .inE("table_indirect_input_sql")
                        .outV(P.in("id", tableList)).render()
                        .replace("\"{{sql_id}}\"", "$-.sql_id")
                        + ", $-.minus_table_id as minus_table_id | yield $-.minus_table_id as id";
                break;
            case OUTPUT:
                // OUTPUT mirrors INPUT: outgoing table_direct_table edges, and the sql edge types
                // taken in reverse order.
                directStatement = AlephWrappers.traversal(tableList)
                        .outE("table_direct_table")
                        .outV(P.in("id", tableList))
                        .inV(new T[]{T.select("id")})
                        .render();

                indirectStatement = AlephWrappers.traversal(tableList)
                        .outE("table_indirect_input_sql")
                        .inV(new T[]{T.selectAs("id", "minus_table_id")})
                        .outV(new T[]{T.selectAs("id", "sql_id")}).render()
                        + " | "
                        + AlephWrappers.traversal("{{sql_id}}")
                        .outE("sql_output_table")
                        .outV(P.in("id", tableList)).render()
                        .replace("\"{{sql_id}}\"", "$-.sql_id")
                        + ", $-.minus_table_id as minus_table_id | yield $-.minus_table_id as id";


                break;
            default:
                throw new IllegalArgumentException("Illegal direction type");
        }

        log.info("(table) - [:table_direct_table] - (table), stmt:{}", directStatement);
        log.info("(table) - [:table_indirect_input_sql|sql_output_table] - (table), stmt:{}", indirectStatement);

        // Direct matches are removed before indirect ones; removeAll drops every copy of each id
        // and changes the request list in place. From [a,b,c], direct [b] and indirect [c] leave
        // [a].
        List<String> minusDirectTableGuidList = sessionTemplate.selectObjectList(directStatement);
        tableList.removeAll(minusDirectTableGuidList);

        List<String> minusIndirectTableGuidList = sessionTemplate.selectObjectList(indirectStatement);
        tableList.removeAll(minusIndirectTableGuidList);

        return ResponseEntity.ok(tableList);
    }


}
