/*
 * Immutable client record of five strings plus an Int revision, compared by value.
 */
package br.com.daltetro.app

data class RemoteClient(
    val id: String,
    val name: String,
    val phone: String,
    val notes: String,
    val email: String,
    val revision: Int
)
