// Stand-in for the Pangle/CSJ SDK's privacy controller base class.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
}
