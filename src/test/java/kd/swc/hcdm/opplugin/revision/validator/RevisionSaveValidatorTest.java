/*
 * Runs the revision save validator on a one-row revision bill, replacing TYPE to set its options
 * type to addnew or revise. The unchanged case must pass. The in-transit test adds rows and bills
 * that resolve to no employee, then checks that the in-progress bill report stays on the right
 * row. Each parameterized row swaps one fragment to trip a single check and expects that check's
 * one fatal message.
 */
package kd.swc.hcdm.opplugin.revision.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import runner.CaseRunner;
import runner.RunResult;

class RevisionSaveValidatorTest {

    // one adjustment row (item 31, grade/rank) of file 500, version 501, on depemp 41 of employee 42
    private static final String CASE = """
        { 'entity': 'hcdm_salaryadjrevision', 'operation': 'save', 'options': { 'type': 'TYPE' },
          'validators': ['kd.swc.hcdm.opplugin.revision.validator.RevisionSaveValidator'],
          'store': {
            'hcdm_adjfileinfo': [ { 'id': 500, 'boid': 500, 'number': 'F-500', 'status': 'C' },
              { 'id': 501, 'boid': 500, 'status': 'C', 'bsed': '2024-01-01', 'empposorgrel': { 'id': 51 }, 'stdscm': { 'boid': 61 } } ],
            'hrpi_empposorgrel': [ { 'id': 51, 'enable': '1' } ],
            'hcdm_stdscm': [ { 'id': 61, 'boid': 61, 'name': '体系A', 'bsed': '2020-01-01', 'salaystructure': [ { 'fbasedataid_id': 71 } ],
              'entryentity': [ { 'salstructurent': { 'id': 71 }, 'standarditem': { 'id': 31 } } ] } ],
            'hcdm_salaryadjrecord': [ { 'id': 700, 'adjfile': { 'id': 500 }, 'standarditem': { 'id': 31 }, 'bsed': '2024-01-01',
              'status': 'C', 'relpersonid': 801 } ],
            'hcdm_decadjrelperson': [ { 'id': 801, 'assoadminorg': { 'id': 901, 'name': '华东区' } } ],
            'hrpi_depemp': [ { 'id': 41, 'employee': { 'id': 42 } }, { 'id': 43, 'employee': { 'id': 42 } } ],
            'hcdm_adjapprbill': [ { 'id': 1001, 'billno': 'ADJ-1', 'billstatus': 'C' } ],
            'hcdm_adjapprperson': [ { 'adjapprbill': 1001, 'adjfile': { 'depemp': { 'id': 43 } } } ],
            'hcdm_salarystandard': [ { 'id': 91, 'entryentity': [ { 'standarditem': { 'id': 31 }, 'userank': false } ] } ] },
          'dataEntities': [ { 'billno': 'R1', 'revisionentry': [ { 'seq': 1, 'bsed_r': '2024-07-01', 'bsled_r': '2999-12-31',
            'salaryadjfile_r': { 'id': 500, 'boid': 500 }, 'salaryadjfilevid_r': { 'id': 501 },
            'standarditem_r': { 'id': 31, 'name': '基本工资' }, 'stdscm_p': { 'id': 61 }, 'salaystructure_p': { 'id': 71 },
            'salaryadjrsn_r': { 'attributiontype': '2' }, 'calctype_r': '1', 'salarystd_r': { 'id': 91 }, 'salargrel_r': 'r',
            'ismatchgraderank': '1', 'grade_r': { 'id': 11 }, 'depemp_p': { 'id': 41 }, 'personname_p': '张三', 'empnumber_p': 'E001' } ] } ] }
        """;

    @Test
    void cleanRowPassesEveryStage() {
        RunResult result = CaseRunner.run(CASE.replace("TYPE", "addnew"));
        assertEquals(List.of(), result.messages);
        assertEquals(1, result.valid.size());
    }

    @Test
    void inTransitCheckKeepsEveryRowsAssignment() {
        // Template of an extra row on assignment 44, which no hrpi_depemp row maps to an employee.
        // SEQ is replaced by the row's seq.
        String row = "{ 'seq': SEQ, 'bsed_r': '2024-07-01', 'bsled_r': '2999-12-31', 'salaryadjfile_r': { 'id': 500, 'boid': 500 }, "
            + "'salaryadjfilevid_r': { 'id': 501 }, 'standarditem_r': { 'id': 31 }, 'stdscm_p': { 'id': 61 }, 'salaystructure_p': { 'id': 71 }, "
            + "'salaryadjrsn_r': { 'attributiontype': '2' }, 'calctype_r': '1', 'grade_r': { 'id': 11 }, 'depemp_p': { 'id': 44 } }";
        // a second row whose assignment resolves to no employee
        RunResult result = CaseRunner.run(CASE.replace("TYPE", "addnew")
            .replace("'store': {", "'store': { 'hcdm_singlecandsetsalappl': [ { 'billno': 'CAND-1', 'billstatus': 'B', 'candsetsalperson': [ { 'depemp': { 'id': 43 } } ] } ],")
            .replace("'E001' }", "'E001' }, " + row.replace("SEQ", "2")));
        // Row 1's assignment 41 belongs to employee 42, as does assignment 43 of the candidate
        // bill in status B, so row 1 is reported. The single message shows that row 2 neither adds
        // a report nor hides row 1's.
        assertEquals(List.of("FatalError R1: 张三（E001）：存在正在进行中的候选人定薪申请单（单据编号：CAND-1），无法进行定调薪数据新增。"), result.messages);
        // a second bill whose row has the same seq
        result = CaseRunner.run(CASE.replace("TYPE", "addnew").replace("'billstatus': 'C'", "'billstatus': 'G'")
            .replace("] } ] }", "] }, { 'billno': 'R2', 'revisionentry': [ " + row.replace("SEQ", "1") + " ] } ] }"));
        assertEquals(List.of("FatalError R1: 张三（E001）：存在正在进行中的员工定调薪申请单（单据编号：ADJ-1），无法进行定调薪数据新增。"), result.messages);
    }

    /**
     * Each row gives the type, a fragment, its replacement and the expected message. For example,
     * 2023-07-01 predates version 501's bsed 2024-01-01, so no version matches. Enable 0 retires
     * assignment 51. A date of 2024-01-01 equals record 700's bsed, so it is not greater. Item 32
     * in the scheme leaves item 31 unmatched. The permission row grants only org 902, while record
     * 700's related person sits in org 901.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', textBlock = """
        addnew | 'bsed_r': '2024-07-01' | 'bsed_r': null | 第1行：请填写正确的生失效日期，且生效日期要早于失效日期。
        addnew | 'bsed_r': '2024-07-01' | 'bsed_r': '2023-07-01' | 没有匹配到有效的档案版本，请调整生失效日期。
        addnew | 'enable': '1' | 'enable': '0' | 定调薪项目（基本工资）：档案版本关联任职已废弃，请调整档案基本信息。
        addnew | 'F-500', 'status': 'C' | 'F-500', 'status': 'A' | 新增定调薪数据时，定调薪档案状态必须为已审核或已失效。
        revise | 'F-500', 'status': 'C' | 'F-500', 'status': 'A' | 修正定调薪数据时，定调薪档案必须是“已审核”或“已失效”状态。
        addnew | 'E001' } | 'E001' }, { 'seq': 2, 'bsed_r': '2024-07-01', 'bsled_r': '2999-12-31', 'salaryadjfile_r': { 'id': 500, 'boid': 500 }, 'salaryadjfilevid_r': { 'id': 501 }, 'standarditem_r': { 'id': 31 }, 'salaryadjrsn_r': { 'attributiontype': '1' } } | 同一次新增需使用相同的定调薪类型（第2行为定薪，第1行为调薪）。
        addnew | 'bsed_r': '2024-07-01' | 'bsed_r': '2024-01-01' | 工号（E001）：定调薪生效日期（2024-01-01）必须大于上一次定调薪生效日期（2024-01-01）。
        addnew | 'standarditem': { 'id': 31 } } ] } ] | 'standarditem': { 'id': 32 } } ] } ] | 第1行：体系A薪酬体系中未包含基本工资，导致无法匹配相关信息，请先在薪酬结构和薪酬体系中设置。
        revise | 'store': { | 'store': { 'perm_adminorg': [ { 'entitynumber': 'hcdm_salaryadjrecordquery', 'adminorg': 902 } ], | 张三（E001）：暂无华东区行政组织的权限，不允许修正。
        addnew | 'calctype_r': '1' | 'calctype_r': '' | 请填写“单据体”第1行：“调薪方式”。
        addnew | 'billstatus': 'C' | 'billstatus': 'G' | 张三（E001）：存在正在进行中的员工定调薪申请单（单据编号：ADJ-1），无法进行定调薪数据新增。
        addnew | 'grade_r': { 'id': 11 } | 'grade_r': null | 请填写“单据体”第1行：“薪等”。
        addnew | 'userank': false | 'userank': true | 请填写“单据体”第1行：“薪档”。
        """)
    void eachStageRejectsItsFault(String type, String from, String to, String message) {
        // Sets the type first, then swaps every occurrence of the fragment; each row's fragment
        // appears once in CASE.
        RunResult result = CaseRunner.run(CASE.replace("TYPE", type).replace(from, to));
        // Exactly one fatal message on R1 is expected for each row.
        assertEquals(List.of("FatalError R1: " + message), result.messages);
    }
}
