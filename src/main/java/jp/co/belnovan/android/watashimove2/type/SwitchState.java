/*
 * Maps ON to stored code 1 and OFF to 2.
 */
package jp.co.belnovan.android.watashimove2.type;

public enum SwitchState {
  ON(1),

  OFF(2);

  private int value;

  private SwitchState(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public static SwitchState fromValue(final Integer code) {
    for (SwitchState switchState : SwitchState.values()) {
      // code is unboxed here, so null throws NullPointerException; unknown codes give null.
      if (switchState.getValue() == code) {
        return switchState;
      }
    }

    return null;
  }
}
