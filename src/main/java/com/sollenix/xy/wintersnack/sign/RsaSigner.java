/*
 * Signs a string with SHA1withRSA. The Base64 PKCS#8 private key is decoded by this package's
 * Base64, the UTF-8 bytes of the content are signed, and the signature is returned Base64-encoded
 * without line breaks.
 */
package com.sollenix.xy.wintersnack.sign;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 生成SHA1WithRSA签名
 */
public class RsaSigner {


    public static String sign(String content, String privateKey) {
        String sign = null;
        try {
            //PKCS8EncodedKeySpec类用来构建私钥的表示规则
            PKCS8EncodedKeySpec privatePKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            //这是KeyFactory，用来转换生成的私钥
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            //生成私钥
            PrivateKey keyPrivate = keyf.generatePrivate(privatePKCS8);
            //字节签名对象
            Signature signature = Signature.getInstance("SHA1WithRSA");
            //用私钥来初始化签名对象
            signature.initSign(keyPrivate);
            //update 内容
            signature.update(content.getBytes("UTF-8"));
            //生成签名
            byte[] signed = signature.sign();
            sign = Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

}
