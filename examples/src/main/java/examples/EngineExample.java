/*
 * Connects to an SJY49 device at the host and port given, prints the hex argument encrypted under
 * the LMK, and then prints each key read at index 1 with type 0, all as hex.
 */
package examples;

import com.peldelia.btp.icmp.koalcommon.engine.Engine;
import com.peldelia.btp.icmp.koalcommon.engine.EngineFactory;
import com.peldelia.btp.icmp.koalcommon.engine.util.EmvB;

import java.util.List;

/**
 * 加密机引擎示例: EngineExample host port hexData
 * 用LMK加密数据, 再按索引1读取一组密钥, 均以十六进制打印.
 */
public class EngineExample {

	public static void main(String[] args) throws Exception {
		Engine engine = EngineFactory.initEngine("SJY49", args[0], Integer.parseInt(args[1]), "operator", "operator");

		byte[] data = new EmvB(args[2], args[2].length() / 2).getData();
		System.out.println("LMK加密结果: " + new EmvB(engine.symmetricKeyEnc(data)));

		List keys = engine.getSymmKeyByIndex(1, 0);
		for (Object key : keys) {
			System.out.println("索引1密钥: " + new EmvB((byte[]) key));
		}
	}
}
