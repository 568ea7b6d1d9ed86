// Stand-in for the UC game SDK (sign-in and billing): what the game asks to be paid.
package cn.uc.gamesdk.info;

/**
 * Records what the game sets; toString joins the fields in the order the tests match against.
 */
public class PaymentInfo {

    private String roleId;
    private String roleName;
    private String grade;
    private String customInfo;
    private float amount;
    private boolean allowContinuousPay;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public void setAllowContinuousPay(boolean allowContinuousPay) {
        this.allowContinuousPay = allowContinuousPay;
    }

    @Override
    public String toString() {
        return amount + " " + roleId + " " + roleName + " " + grade + " " + customInfo + " " + allowContinuousPay;
    }
}
