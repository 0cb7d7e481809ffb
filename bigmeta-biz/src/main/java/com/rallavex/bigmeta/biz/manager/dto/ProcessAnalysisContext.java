/*
 * Holds the working state for analysing a processing step: the column and table DTO lists supplied
 * through the builder, plus sets and maps that are filled during traversal. Construction gives
 * each table a one-letter label and collects the column guids held by temp tables.
 * traversedProcessColumnSet starts empty. removeUnusedProperty then trims each table's held guids
 * to the traversed ones and drops any table left with none.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.google.common.collect.Sets;
import lombok.Builder;
import lombok.Data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Data
public class ProcessAnalysisContext {

    private final List<ProcessColumnDTO> processColumnDTOList;

    private final List<ProcessTableDTO> processTableDTOList;

    /**
     * ProcessColumnDTO equality uses only the guid, so columns sharing a guid count once here.
     */
    private final Set<ProcessColumnDTO> traversedProcessColumnSet;

    // 记录当前所在的作用域
    private BaseScope curVisitScope;

    private final Map<String, String> tableAliasMap;

    // 表标签序列的下一个名字，从 'a' 开始依次递增
    private Character nextTableLabel = 'a';

    // 临时表持有的字段guid
    private Set<String> tempTableColumnGuidSet;

    private Map<String, String> canNoUsedPrefixColumnName = new HashMap<>();

    // 记录已经被遍历过的表guid
    private Set<String> traversedTableGuidSet = new HashSet<>();

    /**
     * Both lists are stored as given, not copied, so removeUnusedProperty removes entries from the
     * caller's own table list; a null table list throws in fillTableDTOLabel.
     */
    @Builder
    public ProcessAnalysisContext(List<ProcessColumnDTO> processColumnDTOList,
                                  List<ProcessTableDTO> processTableDTOList) {
        this.processColumnDTOList = processColumnDTOList;
        this.processTableDTOList = processTableDTOList;
        this.traversedProcessColumnSet = Sets.newHashSet();
        this.tableAliasMap = new HashMap<>();
        fillTableDTOLabel();
        fillTempTableColumnGuidSet();
    }

    /**
     * Keeps only tables still holding a traversed column. Example: a table holding {g1, g2} with
     * only g2 traversed keeps {g2}, while a table holding only g1 is removed from the list.
     */
    public void removeUnusedProperty() {
        List<String> traversedColumnGuid = this.traversedProcessColumnSet.stream()
                .map(ProcessColumnDTO::getColumnGuid)
                .collect(Collectors.toList());
        Iterator<ProcessTableDTO> shouldUsedTablePropertiesIterator = this.processTableDTOList.iterator();
        while (shouldUsedTablePropertiesIterator.hasNext()) {
            ProcessTableDTO processTableDTO = shouldUsedTablePropertiesIterator.next();
            Set<String> holdingColumnGuidSet = processTableDTO.getHoldingColumnGuidSet();
            holdingColumnGuidSet.retainAll(traversedColumnGuid);
            if (holdingColumnGuidSet.isEmpty()) {
                shouldUsedTablePropertiesIterator.remove();
            }
        }
    }

    /**
     * Labels follow list order, so the first table gets 'a' and the second 'b'; past 26 tables the
     * labels continue with the characters after 'z', such as '{'.
     */
    private void fillTableDTOLabel() {
        for (ProcessTableDTO processTableDTO : this.processTableDTOList) {
            Character character = this.nextTableLabel;
            this.nextTableLabel = (char) (this.nextTableLabel + 1);
            processTableDTO.setTableLabel(String.valueOf(character));
        }
    }

    /**
     * Gathers the held guids of tables whose type string equals TEMP_TABLE's name into one set,
     * collapsing duplicates across tables; a table with a null type throws here.
     */
    private void fillTempTableColumnGuidSet() {
        this.tempTableColumnGuidSet = this.processTableDTOList.stream()
                .filter(processTableDTO -> processTableDTO.getTableType().equals(TableType.TEMP_TABLE.name()))
                .map(ProcessTableDTO::getHoldingColumnGuidSet)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

}
