/*
 * Collects the relative paths of the game's binary data files, all under the ani directory, as
 * non-final static strings that other code can read or reassign. init has an empty body, so
 * calling it only forces the class to load.
 */
package yc.billing;

public final class ResourcePaths
{
	// 配置信息
	public static String config = "ani/config.bin";
	// 地图信息
	public static String map = "ani/map.bin";
	// 场景
	public static String scenes = "ani/scenes.bin";

	// 动画
	public static String animation = "ani/animation.bin";
	// 脚本
	public static String script = "ani/script.bin";

	// 字符串
	public static String string = "ani/string.bin";

	public static String flyer = "ani/flyer.bin";

	public static String questvar = "ani/questvar.bin";

	// 游戏配置
	public static String gameData = "ani/gameData.bin";

	public static String css = "ani/CSS.bin";

	// 抉择
	public static String choice = "ani/choice.bin";
	public static String uiform = "ani/uiform.bin";

	public static String uires = "ani/uires.bin";

	// 加载文件配置
	public static String load = "ani/load.bin";
	// 资源配置
	public static String res = "ani/res.bin";

	// 按键序列
	public static String keyArray = "ani/keyArray.bin";

	public static int count = 0;

	public static void init()
	{
	}
}
