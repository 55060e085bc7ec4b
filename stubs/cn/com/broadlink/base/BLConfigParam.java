// Stand-in for the BroadLink SDK: see BLLet.
package cn.com.broadlink.base;

public class BLConfigParam {
}
