package de.rendavia.mticket.helper;

import android.content.Context;
import android.util.Base64;

import de.rendavia.mticket.model.ticket.BaseTicket;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a downloaded ticket against the signatures it carries: SHA256withRSA with the public key
 * of its certificate (base64, X.509 encoding) over the meta ("purchase id|validity begin|validity
 * end") and over the template JSON as served.
 */
public class SignatureVerifier {

    public SignatureVerifier(Context context) {
    }

    /**
     * Meta data of the ticket that its meta signature covers.
     */
    public static String signedMeta(BaseTicketMeta meta) {
        return meta.getPurchaseId() + "|" + meta.getValidityBegin() + "|" + meta.getValidityEnd();
    }

    public boolean verifyTicketSignature(BaseTicket ticket, BaseTicketMeta meta, BaseTicketTemplate template) {
        if (ticket == null || meta == null || template == null || ticket.getCertificate() == null
                || ticket.getMetaSignature() == null || ticket.getTemplateSignature() == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(ticket.getCertificate(), Base64.DEFAULT)));
            return verify(key, signedMeta(meta), ticket.getMetaSignature())
                    && verify(key, ticket.getTemplateJson(), ticket.getTemplateSignature());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean verify(PublicKey key, String data, String signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
