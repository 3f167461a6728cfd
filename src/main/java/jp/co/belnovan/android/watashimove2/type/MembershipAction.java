/*
 * Maps membership actions to integer codes, with NONE (-1) as the fallback for any code not
 * listed.
 */
package jp.co.belnovan.android.watashimove2.type;

public enum MembershipAction {
  /** 設定なし */
  NONE(-1),

  /** 入会 */
  JOIN(1),

  /** 退会 */
  WITHDRAW(2),

  /** キャンペーン */
  CAMPAIGN(3);

  private final int value;

  private MembershipAction(final int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static MembershipAction fromValue(final int value) {

    for (final MembershipAction membershipAction : MembershipAction.values()) {
      if (membershipAction.getValue() == value) {
        return membershipAction;
      }
    }
    // Never returns null: -1, 0 or 99 all give NONE.
    return NONE;
  }
}
