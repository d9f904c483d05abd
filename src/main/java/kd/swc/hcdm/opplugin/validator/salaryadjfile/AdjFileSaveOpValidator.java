/*
 * Check of the save operation of salary adjustment files: no other file (another boid, not
 * abandoned) of the same assignment record, organisation, country and salary system may have a
 * period that overlaps this file's.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案保存校验
 */
public class AdjFileSaveOpValidator extends AbstractValidator {

    /**
     * Each message already names the file number.
     */
    @Override
    public boolean isAddBillNoForContent() {
        // Returns false because every message below already starts with the file number.
        return Boolean.FALSE;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The query is narrowed only by employment record; organisation, country and salary system
        // are compared in memory by isSameFile.
        Set<Long> depEmpIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            depEmpIds.add(dataEntity.getDataEntity().getLong("depemp.id"));
        }
        DynamicObject[] others = new SWCDataServiceHelper("hcdm_adjfileinfo").query(
            "id,boid,number,bsed,bsled,depemp.id,org.id,country.id,stdscm.boid",
            new QFilter[] {new QFilter("depemp.id", "in", depEmpIds), new QFilter("status", "!=", "E")});
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject file = dataEntity.getDataEntity();
            // A file whose boid is still 0 is compared by its own id, so it does not count as a
            // clash with itself.
            long boid = file.getLong("boid") != 0 ? file.getLong("boid") : file.getLong("id");
            Set<String> repeatNumbers = new LinkedHashSet<>(4);
            for (DynamicObject other : others) {
                // Rows with the same boid are versions of this same file and are skipped; only
                // other files can clash.
                if (other.getLong("boid") != boid && isSameFile(file, other)
                    && overlaps(file.getDate("bsed"), file.getDate("bsled"), other.getDate("bsed"), other.getDate("bsled"))) {
                    // Numbers are collected in query order without repeats, so a file with several
                    // overlapping versions is named once.
                    repeatNumbers.add(other.getString("number"));
                }
            }
            if (!repeatNumbers.isEmpty()) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString(
                    "档案编号(%1$s)：与档案（%2$s）的任职、组织、国家/地区和薪酬体系相同且生效期间重叠。",
                    "AdjFileSaveOpValidator_0", "swc-hcdm-opplugin", file.getString("number"), String.join("、", repeatNumbers)));
            }
        }
    }

    private boolean isSameFile(DynamicObject file, DynamicObject other) {
        // All four keys must match; a file in another organisation or another salary system with
        // the same employment record may overlap freely.
        return file.getLong("depemp.id") == other.getLong("depemp.id") && file.getLong("org.id") == other.getLong("org.id")
            && file.getLong("country.id") == other.getLong("country.id")
            && file.getLong("stdscm.boid") == other.getLong("stdscm.boid");
    }

    /**
     * 两个期间是否重叠，结束日期为空表示不限
     */
    private boolean overlaps(Date bsed1, Date bsled1, Date bsed2, Date bsled2) {
        // Both ends are inclusive, and a null start or end counts as unbounded. For example, days
        // 1 to 10 against days 10 to 20 overlap, but days 1 to 10 against days 11 to 20 do not.
        return (bsled2 == null || bsed1 == null || !bsed1.after(bsled2))
            && (bsled1 == null || bsed2 == null || !bsled1.before(bsed2));
    }
}
