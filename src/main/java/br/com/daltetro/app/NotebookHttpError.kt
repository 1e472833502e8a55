/*
 * Exception carrying an HTTP status and a server error code, whose message is the Portuguese text
 * picked for that code when it is built. Several codes share one message. An unknown code falls
 * back to a generic text that embeds both values, so status 500 with code "x" gives "Servidor
 * retornou erro 500 (x).".
 */
package br.com.daltetro.app

/**
 * status appears in the message only in the fallback branch, but callers can read both properties
 * to branch on the failure.
 */
class NotebookHttpError(val status: Int, val code: String) : Exception(
    when (code) {
        "limit_of_10_clients" -> "Você atingiu 10 clientes gratuitos. Abra Ver planos para contratar clientes ilimitados."
        "pending_installments" -> "Existe dívida em aberto. Não é possível arquivar esse cliente."
        "payment_exceeds_balance" -> "O pagamento é maior que o saldo da parcela."
        "access_revoked_or_expired" -> "Seu acesso foi encerrado pelo administrador."
        "play_not_configured", "play_verification_unavailable" -> "Verificação de pagamento indisponível. Tente novamente mais tarde."
        "purchase_already_owned" -> "Esta compra está vinculada a outra conta."
        "play_purchase_rejected" -> "Esta compra ainda não foi validada pela Google Play."
        "already_lifetime" -> "Você já possui o plano vitalício ativo."
        "pix_not_configured" -> "Pix Nubank ainda não habilitado. Nenhuma cobrança foi iniciada."
        "infinitepay_not_configured" -> "A InfinitePay ainda não foi ativada. Não foi criada nenhuma cobrança."
        "checkout_unavailable" -> "O checkout não respondeu. Nenhuma compra foi confirmada."
        "order_not_found" -> "Pedido de pagamento não encontrado nesta conta."
        "pix_order_not_found" -> "Pedido Pix não encontrado nesta conta."
        "pix_manual_confirmation_required" -> "Confira o extrato Nubank e informe o ID da transação antes de liberar."
        "bank_reference_already_used" -> "Este identificador bancário já foi utilizado em outra liberação."
        "client_not_authorized", "installment_not_authorized" -> "Registro não pertence à sua caderneta."
        "unauthorized" -> "Sessão inválida. Saia e entre novamente."
        else -> "Servidor retornou erro $status ($code)."
    },
)
