@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake

/**
 * Cleans a peer certificate chain with the checker's chain cleaner.
 * Kind 0 falls back to the given chain when no cleaner is set; kind 1 requires one.
 */
class CertChainCleanupTask : () -> Any? {
    /**
     * Kind decides whether arg1 and arg2 hold chain and hostname, or handshake and address.
     */
    private val kind: Int
    private val owner: CertificatePinner
    private val arg1: Any?
    private val arg2: Any?

    constructor(
        owner: CertificatePinner,
        chain: List<Certificate>,
        hostname: String,
    ) { kind = 0; this.owner = owner; arg1 = chain; arg2 = hostname }

    constructor(
        owner: CertificatePinner,
        handshake: Handshake,
        address: Address,
    ) { kind = 1; this.owner = owner; arg1 = handshake; arg2 = address }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val chain = @Suppress("UNCHECKED_CAST") (arg1 as List<Certificate>)
                val hostname = arg2 as String
                // With no cleaner the chain is left unfiltered.
                val filtered = owner.certificateChainCleaner?.clean(chain, hostname) ?: chain
                // Throws ClassCastException if any certificate is not X509.
                filtered.map { it as X509Certificate }
            }
            else -> {
                val handshake = arg1 as Handshake
                val address = arg2 as Address
                // Throws NullPointerException when no cleaner is set. Kind 0 has a fallback; this
                // branch does not.
                owner.certificateChainCleaner!!.clean(handshake.peerCertificates, address.url.host)
            }
        }
    }
}
