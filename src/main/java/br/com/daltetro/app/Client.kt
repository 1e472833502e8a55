/*
 * Plain holder for one client's id, name, phone and notes.
 */
package br.com.daltetro.app

data class Client(val id: Long, val name: String, val phone: String, val notes: String)
