/*
 * The parts of a grade/rank match tip: the item, and optionally the file and the person.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

/**
 * 匹配提示信息
 */
public class ShowMatchTipVo {

    /**
     * Every field starts null; ShowMatchTipHelper adds the file and person prefix only when
     * fileNumber, personName and personNumber are all non-empty, so setting only some of them
     * gives the bare item tip.
     */
    private String fileNumber;
    private String personNumber;
    private String personName;
    /**
     * itemName fills the single placeholder of the tip and is used in every tip.
     */
    private String itemName;

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
