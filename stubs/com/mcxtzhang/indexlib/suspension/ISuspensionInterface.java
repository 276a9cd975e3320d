// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar): a row that can carry a sticky header title.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    boolean isShowSuspension();

    String getSuspensionTag();
}
